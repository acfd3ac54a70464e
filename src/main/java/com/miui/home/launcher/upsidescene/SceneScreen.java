package com.miui.home.launcher.upsidescene;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.upsidescene.data.Appearance;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.upsidescene.data.ScreenData;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteType;

import java.util.Collections;

/**
 * The free-style ("upside") home screen: the current scene of a FreeStyle shown over the normal
 * home screen, its screens in a horizontal strip. In edit mode a tapped sprite is selected, and an
 * edit bar changes it into a toggle or an app, adds new ones or deletes it. While shown it takes
 * every drop, so nothing lands on the hidden home screen below.
 */
public class SceneScreen extends FrameLayout implements DropTarget {
    public final Context context;
    public FreeStyle sceneData;
    /** The style as loaded, kept for resetting. */
    private FreeStyle defaultData;
    public ScrollableScreen pager;
    private Launcher launcher;
    private DragController dragController;
    public boolean animating;
    private boolean showing;
    private boolean inEditMode;
    public EditBar editBar;
    /** A sprite being created; it is placed once its toggle or app is chosen. */
    public SpriteData editingSpriteData;
    public SpriteView selectedSprite;

    public SceneScreen(Context context) {
        this(context, null);
    }

    public SceneScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((SceneContentView) getChildAt(0)).setSceneScreen(this);
        pager = findViewById(R.id.scrollableScreen);
        editBar = new EditBar(context);
        editBar.setVisibility(View.GONE);
        addView(editBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setFreeStyle(FreeStyle freeStyle) {
        sceneData = freeStyle;
        defaultData = freeStyle.copy();
        bindScene();
    }

    public FreeStyle getFreeStyle() {
        return sceneData;
    }

    public AppWidgetHost getAppWidgetHost() {
        return launcher == null ? null : launcher.sceneHelper;
    }

    /**
     * Builds the screens of the current scene anew; the gadgets of the old ones are destroyed.
     */
    private void bindScene() {
        onGadgetEvent(2);
        FreeStyle.Scene scene = sceneData.getCurrentScene();
        pager.setScreens(scene == null ? Collections.<ScreenData>emptyList() : scene.screens, this);
        if (showing) {
            onGadgetEvent(4);
        }
        post(() -> returnHome(false));
    }

    /**
     * Puts every screen back as it was loaded; edits are lost.
     */
    final void resetScene() {
        exitEditMode(false);
        sceneData = defaultData.copy();
        bindScene();
    }

    /**
     * Scrolls to the scene's home screen; false when that screen is not laid out yet.
     */
    public boolean returnHome(boolean animate) {
        FreeStyle.Scene scene = sceneData == null ? null : sceneData.getCurrentScene();
        return scene != null && pager.scrollToScreen(scene.homeIndex, animate);
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    public void prepareShow() {
        animating = true;
        showing = true;
        setVisibility(View.VISIBLE);
    }

    /**
     * Hands a gadget state to the sprites, with the codes the launcher uses (see onGadgetEvent).
     */
    public void setScreenState(int state) {
        onGadgetEvent(state);
    }

    public void prepareHide() {
        animating = true;
        showing = false;
        exitEditMode(true);
        onGadgetEvent(3);
    }

    public void onHidden() {
        setVisibility(View.GONE);
    }

    /**
     * The scene leaves for good: its gadgets are destroyed, and the launcher no longer counts it
     * as shown (hasSceneScreen) until a load brings a new one.
     */
    public void exit(int reason) {
        exitEditMode(true);
        onGadgetEvent(2);
        setEnabled(false);
    }

    public void onStart() {
        forEachGadget(Gadget::onStart);
    }

    public void onStop() {
        forEachGadget(Gadget::onStop);
    }

    /**
     * 1 create, 2 destroy, 3 pause, 4 resume, 5 new intent, 6 enable listening; other codes are
     * ignored.
     */
    public void onGadgetEvent(int event) {
        switch (event) {
            case 1:
                forEachGadget(Gadget::onCreate);
                break;
            case 2:
                forEachGadget(Gadget::onDestroy);
                break;
            case 3:
                forEachGadget(Gadget::onPause);
                break;
            case 4:
                forEachGadget(Gadget::onResume);
                break;
            case 5:
                forEachGadget(Gadget::onNewIntent);
                break;
            case 6:
                forEachGadget(Gadget::enableListening);
                break;
            default:
                break;
        }
    }

    private void forEachGadget(GadgetAction action) {
        for (FreeLayout layout : pager.getScreens()) {
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                View child = layout.getChildAt(i);
                if (child instanceof SpriteView && ((SpriteView) child).getContentView() instanceof Gadget) {
                    action.run((Gadget) ((SpriteView) child).getContentView());
                }
            }
        }
    }

    private interface GadgetAction {
        void run(Gadget gadget);
    }

    public void enterEditMode() {
        if (inEditMode) {
            return;
        }
        if (dragController != null && dragController.isDragging()) {
            dragController.cancelDrag();
        }
        inEditMode = true;
        for (FreeLayout layout : pager.getScreens()) {
            layout.enterEditMode();
        }
        editBar.setVisibility(View.VISIBLE);
        editBar.update();
    }

    /**
     * Edits take effect as they are made, so there is nothing left to keep or drop here.
     */
    public void exitEditMode(boolean keepChanges) {
        if (!inEditMode) {
            return;
        }
        inEditMode = false;
        selectedSprite = null;
        editingSpriteData = null;
        for (FreeLayout layout : pager.getScreens()) {
            layout.setAllSpritesState(0);
            layout.restoreClickable();
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                if (layout.getChildAt(i) instanceof SpriteView) {
                    ((SpriteView) layout.getChildAt(i)).onExitEditMode();
                }
            }
        }
        editBar.setVisibility(View.GONE);
    }

    /**
     * Back leaves edit mode first; otherwise the scene does not handle it.
     */
    public boolean handleBackPressed(boolean fromGesture) {
        if (inEditMode) {
            exitEditMode(true);
            return true;
        }
        return false;
    }

    final void selectSprite(SpriteView spriteView) {
        SpriteView old = selectedSprite;
        selectedSprite = spriteView;
        if (old != null) {
            old.invalidate();
        }
        spriteView.invalidate();
        editBar.update();
    }

    /**
     * The toggle picker closed. A new toggle sprite is placed unless the pick was cancelled.
     */
    public void exitTogglesSelect(boolean cancelled) {
        if (editingSpriteData != null && !cancelled) {
            placeEditingSprite();
        }
        editingSpriteData = null;
        editBar.update();
    }

    /**
     * The app picker's result: the new sprite, or else the selected one, starts that app.
     */
    public void handlePickResult(Intent data) {
        ComponentName component = data == null ? null : data.getComponent();
        if (component == null) {
            editingSpriteData = null;
            return;
        }
        SpriteType.AppType app = (SpriteType.AppType) SpriteType.create(SpriteType.TYPE_APP);
        app.component = component;
        if (editingSpriteData != null) {
            editingSpriteData.spriteType = app;
            placeEditingSprite();
            editingSpriteData = null;
        } else if (selectedSprite != null) {
            selectedSprite.getSpriteData().spriteType = app;
            selectedSprite.refresh();
        }
        editBar.update();
    }

    /**
     * Puts the new sprite in the middle of the screen in view.
     */
    private void placeEditingSprite() {
        FreeLayout layout = pager.getCurrentScreen();
        if (layout == null) {
            return;
        }
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        editingSpriteData.x = Math.max(0, (layout.getWidth() - size) / 2);
        editingSpriteData.y = Math.max(0, (layout.getHeight() - size) / 2);
        editingSpriteData.width = size;
        editingSpriteData.height = size;
        SpriteView view = layout.addSprite(editingSpriteData);
        if (view != null) {
            view.updateState(1);
            view.onEnterEditMode();
            selectSprite(view);
        }
    }

    private void pickToggle(boolean newSprite) {
        if (newSprite) {
            editingSpriteData = new SpriteData(SpriteType.create(SpriteType.TYPE_TOGGLE), new Appearance(Appearance.KIND_DEFAULT));
        }
        launcher.showTogglesSelect();
    }

    private void pickApp(boolean newSprite) {
        if (newSprite) {
            editingSpriteData = new SpriteData(SpriteType.create(SpriteType.TYPE_APP), new Appearance(Appearance.KIND_DEFAULT));
        }
        Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        launcher.startActivityForResult(pick, 11);
    }

    private void deleteSelected() {
        if (selectedSprite != null && selectedSprite.getParent() instanceof FreeLayout) {
            ((FreeLayout) selectedSprite.getParent()).removeSprite(selectedSprite);
            selectedSprite = null;
            editBar.update();
        }
    }

    /**
     * The selected sprite was dropped on the delete target: it goes.
     */
    public void onDeleteDrop() {
        deleteSelected();
    }

    /**
     * The selected sprite was dropped on the uninstall target: an app sprite asks the system to
     * uninstall its app; other sprites have no app and stay.
     */
    public void onDropToUninstall() {
        SpriteType type = selectedSprite == null ? null : selectedSprite.getSpriteData().getType();
        if (type instanceof SpriteType.AppType && ((SpriteType.AppType) type).component != null) {
            String packageName = ((SpriteType.AppType) type).component.getPackageName();
            context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The buttons shown at the bottom in edit mode. Without a selected sprite they add a toggle
     * or an app sprite; with one they change it or delete it.
     */
    public final class EditBar extends LinearLayout {
        private final TextView toggleButton;
        private final TextView appButton;
        private final TextView deleteButton;

        EditBar(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setBackgroundColor(0xCC000000);
            toggleButton = addButton(R.string.toggle_title, v -> pickToggle(selectedSprite == null));
            appButton = addButton(R.string.free_style_edit_app, v -> pickApp(selectedSprite == null));
            deleteButton = addButton(R.string.delete, v -> deleteSelected());
            addButton(R.string.confirm_btn_label, v -> exitEditMode(true));
        }

        private TextView addButton(int textRes, OnClickListener listener) {
            TextView button = new TextView(getContext());
            button.setText(textRes);
            button.setTextColor(0xFFFFFFFF);
            button.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(listener);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            return button;
        }

        /**
         * Shows the buttons that fit the current selection.
         */
        public void update() {
            int typeId = selectedSprite == null ? -1 : selectedSprite.getSpriteData().getType().typeId;
            boolean changeable = typeId == -1 || typeId == SpriteType.TYPE_TOGGLE || typeId == SpriteType.TYPE_APP;
            toggleButton.setEnabled(changeable);
            appButton.setEnabled(changeable);
            deleteButton.setEnabled(selectedSprite != null);
        }
    }

    // The scene covers the home screen while shown, so it takes the drop of anything dragged over
    // it and accepts none, leaving the hidden home screen untouched.

    @Override
    public boolean isDropEnabled() {
        return showing;
    }

    @Override
    public View getHitView() {
        return this;
    }


    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return false;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    @Override
    public boolean onDrop(DragObject dragObject) {
        return false;
    }

}
