package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.commercial.recommend.SmallIconsRecommendScreen;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.DefaultCallbackHolder;

/**
 * The overlay of an open folder over the dimmed home screen: the folder's content with the
 * recommendation area under it. While open it is a drop target of the drag controller: an app
 * dropped on the folder joins it, and an item of the folder dropped on it moves to that place. A tap
 * outside the folder or Back closes it.
 */
public class FolderCling extends FrameLayout implements DragPreview, ThemeUtils.ThemeAware, ForceTouchLayer.TouchMenuListener {
    private static boolean folderScrollByDraggingIcon;
    public boolean opened;
    public Folder content;
    public Launcher launcher;
    public DragController dragController;
    public int folderSize;
    public long openTime;
    /**
     * Set while the folder waits for the result of a recommendation consent request.
     */
    public boolean recommendRequested;
    /**
     * The title of the recommendation switch.
     */
    public String title;
    public boolean isInEditing;
    /**
     * Set while the force-touch menu of an icon in the folder shows; no drag starts meanwhile.
     */
    boolean menuShowing;
    private SmallIconsRecommendScreen recommendScreen;
    private final DefaultCallbackHolder groupStateHolder = new DefaultCallbackHolder();

    public FolderCling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        content = new Folder(getContext());
        column.addView(content);
        recommendScreen = new SmallIconsRecommendScreen(getContext());
        recommendScreen.recommendSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (button.isPressed() && getFolderInfo() != null) {
                getFolderInfo().setRecommendState(checked);
                refreshRecommendApps(true);
            }
        });
        column.addView(recommendScreen, new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.folder_content_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup holder = getChildCount() > 0 ? (ViewGroup) getChildAt(0) : this;
        holder.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A tap on the dimmed area around the folder closes it.
        setOnClickListener(v -> {
            if (opened) {
                launcher.closeFolder(true);
            }
        });
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        content.launcher = launcher;
        recommendScreen.recommendAppsView.setLauncher(launcher);
        title = getContext().getString(R.string.recommend_apps_switch_title);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public static void setFolderScrollByDraggingIconDuringFolderShowing(boolean scrolled) {
        folderScrollByDraggingIcon = scrolled;
    }

    /**
     * Drops what outlives the launcher activity: the shared recommendation placeholders, which
     * hold views of the folder.
     */
    public static void clearCache() {
        RecommendManager.clearPlaceholders();
    }

    public Folder getFolder() {
        return content;
    }

    public FolderInfo getFolderInfo() {
        return content == null ? null : content.getFolderInfo();
    }

    public long getFolderId() {
        FolderInfo info = getFolderInfo();
        return info == null ? -1L : info.id;
    }

    public SmallIconsRecommendScreen getRecommendScreen() {
        return recommendScreen;
    }

    /**
     * Tells the observers when grouping of the open folder's items gets possible or impossible.
     */
    public CallbackHolder getGroupFuncionStateChangeObserverable() {
        return groupStateHolder;
    }

    /**
     * Puts the overlay back to its resting look before the open animation, and marks the folder's
     * icon as opened.
     */
    public void prepareOpen(boolean idle) {
        View panel = getChildAt(0);
        panel.animate().cancel();
        panel.setAlpha(1.0f);
        panel.setScaleX(1.0f);
        panel.setScaleY(1.0f);
        content.setTranslationY(0.0f);
        recommendScreen.setTranslationY(0.0f);
        setBackgroundColor(getResources().getColor(R.color.folder_cling_bg));
        FolderInfo info = getFolderInfo();
        if (info.folderIcon != null) {
            info.folderIcon.setOpened(true);
        }
        setEditing(!idle);
        refreshRecommendView(false);
        if (info.recommendManager != null && info.recommendManager.isRecommendEnabled()) {
            info.recommendManager.startLoad();
        }
    }

    public void close(boolean animate) {
        opened = false;
        recommendRequested = false;
        content.onClose();
        dragController.removeDropTarget(this);
        FolderInfo info = getFolderInfo();
        if (info != null) {
            info.setRecommendVisible(false);
            if (info.folderIcon != null) {
                info.folderIcon.setOpened(false);
            }
        }
        if (animate) {
            View panel = getChildAt(0);
            panel.animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(Folder.CLOSE_ANIM_DURATION)
                    .withEndAction(() -> {
                        if (!opened) {
                            setVisibility(GONE);
                        }
                    }).start();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Ends what is going on inside the folder before it closes: title editing and the drag scroll.
     * launched tells that an item of the folder was just started.
     */
    public void dismiss(boolean launched) {
        content.finishTitleEditing();
        folderScrollByDraggingIcon = false;
        if (launched) {
            content.finishDrag();
        }
    }

    /**
     * Back first ends title editing, then closes the folder.
     */
    public boolean handleBackPressed() {
        if (!opened) {
            return false;
        }
        if (content.isEditingTitle()) {
            content.finishTitleEditing();
        } else {
            launcher.closeFolder(true);
        }
        return true;
    }

    /**
     * In edit mode the icons of the folder can be rearranged and dragged out.
     */
    public void setEditing(boolean editing) {
        isInEditing = editing;
        if (opened) {
            content.getInfo().notifyDataSetChanged();
        }
    }

    /**
     * A launcher state change while the folder is open rebuilds its icons for the new state.
     */
    public void onStateChanged(int newState, int oldState) {
        if (opened && newState != oldState) {
            content.getInfo().notifyDataSetChanged();
        }
    }

    public void setRecommendButtonChecked(boolean checked) {
        recommendScreen.recommendSwitch.setChecked(checked);
    }

    public void showRecommendApps() {
        recommendScreen.recommendAppsView.setVisibility(VISIBLE);
    }

    /**
     * Asks the shown folder's recommendations again; force also drops the strip's current items
     * for the loading placeholders.
     */
    public void refreshRecommendApps(boolean force) {
        FolderInfo info = getFolderInfo();
        if (info == null || info.recommendManager == null) {
            return;
        }
        if (force) {
            info.recommendManager.getRequestor().resetItems();
        }
        info.recommendManager.update();
        refreshRecommendView(false);
    }

    /**
     * Shows the recommendation strip only while the folder's recommendations are on and have
     * data; animate fades it.
     */
    public void refreshRecommendView(boolean animate) {
        FolderInfo info = getFolderInfo();
        boolean show = info != null && info.recommendManager != null && info.recommendManager.isRecommendEnabled();
        recommendScreen.recommendSwitch.setChecked(info != null && info.recommendManager != null && info.recommendManager.isEnabled());
        int visibility = show ? VISIBLE : GONE;
        if (recommendScreen.recommendAppsView.getVisibility() == visibility) {
            return;
        }
        recommendScreen.recommendAppsView.setVisibility(visibility);
        if (animate) {
            recommendScreen.recommendAppsView.setAlpha(0.0f);
            recommendScreen.recommendAppsView.animate().alpha(1.0f).setDuration(Folder.OPEN_ANIM_DURATION).start();
        }
    }

    /**
     * The app chooser adds the picked apps to the folder itself; the folder then shows them.
     */
    public void onAddAppsResult(Intent data) {
        FolderInfo info = getFolderInfo();
        if (info != null) {
            info.notifyContentChanged();
            if (info.folderIcon != null) {
                info.folderIcon.updatePreview();
            }
        }
    }

    /**
     * Pulses the icon that locating an app found in this folder.
     */
    public void resetPulseAnimation(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200)
                .withEndAction(() -> view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()).start();
    }

    /**
     * The icon of the folder that a finger presses, for the force-touch menu.
     */
    public View getForceTouchSelectedView() {
        FolderGridView grid = content.getContent();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.isPressed()) {
                return child;
            }
        }
        return null;
    }

    /**
     * The open folder's icons are drawn again for the new theme.
     */
    @Override
    public void onThemeChanged() {
        if (opened) {
            content.getInfo().notifyDataSetChanged();
        }
    }

    @Override
    public void onMenuShow() {
        menuShowing = true;
        FolderGridView grid = content.getContent();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).cancelLongPress();
        }
    }

    @Override
    public void onMenuHide() {
        menuShowing = false;
    }

    public void setContentAlpha(float alpha) {
        content.setAlpha(alpha);
        recommendScreen.setAlpha(alpha);
    }

    @Override
    public boolean isDropEnabled() {
        return opened;
    }

    @Override
    public View getHitView() {
        return content;
    }


    /**
     * Apps and shortcuts can go into a folder; folders, widgets and gadgets can't.
     */
    static boolean canHold(ItemInfo item) {
        return item instanceof ShortcutInfo && (item.itemType == 0 || item.itemType == 1 || item.itemType == 14);
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return canHold(dragObject.getDragInfo()) && getFolderInfo() != null;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        dragObject.onEnterDropTarget();
        launcher.handler.removeCallbacks(launcher.closeFolderRunnable);
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    /**
     * A drag past the folder's edge closes it a moment later, so the item can go on the pages.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        launcher.handler.postDelayed(launcher.closeFolderRunnable, 300L);
    }

    /**
     * The item takes the place under the drop point (the end when the point is under no icon);
     * an item from outside the folder joins it there.
     */
    @Override
    public boolean onDrop(DragObject dragObject) {
        FolderInfo info = getFolderInfo();
        ShortcutInfo item = (ShortcutInfo) dragObject.getDragInfo();
        ShortcutAdapter2 adapter = content.getInfo();
        FolderGridView grid = content.getContent();
        int target = grid.pointToPosition(dragObject.x - grid.getLeft(), dragObject.y - grid.getTop());
        java.util.ArrayList<ShortcutInfo> order = new java.util.ArrayList<>();
        for (int i = 0; i < info.items.size(); i++) {
            ShortcutInfo shown = adapter.getItemAt(i);
            if (shown != item) {
                order.add(shown);
            }
        }
        if (target < 0 || target > order.size()) {
            target = order.size();
        }
        order.add(target, item);
        if (item.container != info.id) {
            FolderInfo oldFolder = launcher.getParentFolderInfo(item);
            if (oldFolder != null && oldFolder != info) {
                oldFolder.removeItem(item);
            }
            FolderHelper.moveItemInDatabase(launcher, item, info.id, -1, 0, 0);
        }
        synchronized (info) {
            info.items.clear();
            info.items.addAll(order);
        }
        for (int i = 0; i < order.size(); i++) {
            order.get(i).position = i;
            order.get(i).container = info.id;
        }
        adapter.notifyDataSetChanged();
        adapter.saveItems();
        if (info.folderIcon != null) {
            info.folderIcon.updatePreview();
        }
        return true;
    }

}
