/*
 * Hosts the bar of button drop targets shown during a drag, and registers itself with the drag
 * controller as a single drop target that forwards drop calls to the button under the pointer.
 * setup walks the view tree and stores each ButtonDropTarget by its tag string, and the typed
 * getters look the buttons up by those strings. On drag enter it shifts the launcher container and
 * grows the workzone by deleteIndicatorHeight through two shared animators, and on exit it
 * reverses both unless the uninstall handler is active. onDragOver hit-tests the visible buttons
 * and uses currentDropTarget and previousDropTarget to send enter, over and exit in order. The
 * workzone is shown and hidden through a selectable registered with the launcher's conflict
 * listeners.
 */
package com.miui.home.launcher;

import android.view.Gravity;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.util.BaseSelectableItem;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.SelectionManager;
import com.miui.launcher.views.LauncherFrameLayout;

import java.util.HashMap;
import java.util.Iterator;

public class DropTargetBar extends LauncherFrameLayout implements DragPreview, ThemeUtils.ThemeAware {
    /**
     * Button under the pointer after the latest onDragOver, or null; onDrop, acceptDrop,
     * onDragCancelled and getDropTargetDelegate forward to it, and onDragExit clears it.
     */
    private ButtonDropTarget currentDropTarget;
    /**
     * Button that got the last onDragOver, kept so that it receives onDragExit when the pointer
     * moves to another button or off all of them.
     */
    private ButtonDropTarget previousDropTarget;
    @ViewDebug.ExportedProperty(category = "launcher")
    protected boolean skipDragEnd;

    LinearLayout workzone;
    DropUninstallHandler uninstallDialogProxy;
    private boolean editMode;
    /**
     * Filled by addDropTargets with each button's tag string as key; a later button with the same
     * tag replaces the earlier one.
     */
    private HashMap<String, ButtonDropTarget> dropTargets = new HashMap();
    /**
     * Pixel amount used both for the container translation and for the extra workzone height while
     * a drag is over the bar.
     */
    private int deleteIndicatorHeight;
    private Launcher launcher;
    /**
     * Added once to the workzone height in onFinishInflate: the notch height on a notched device,
     * otherwise the dp36 dimension.
     */
    private int extraHeight;
    /**
     * Workzone height including extraHeight; the height animator works in offsets above this base,
     * not in absolute heights.
     */
    private int workzoneBaseHeight = 0;
    private Rect hitRect = new Rect();
    /**
     * Scratch rect and location reused by every onDragOver call instead of allocating per drag
     * event.
     */
    private final int[] hitLocation = new int[2];
    /**
     * Both animators are created once and reconfigured with setIntValues before each start; their
     * update listeners are attached in onFinishInflate.
     */
    private ValueAnimator translationAnimator = new ValueAnimator();
    private ValueAnimator heightAnimator = new ValueAnimator();

    public DropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.launcher = Launcher.getLauncher(context);
        this.deleteIndicatorHeight = context.getResources().getDimensionPixelSize(R.dimen.delete_indicate_panel_height);
        this.extraHeight = LauncherUtils3.hasNotch() ? LauncherUtils3.getNotchHeight(context) : getResources().getDimensionPixelSize(R.dimen.dp36);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.workzone = (LinearLayout) findViewById(R.id.drop_target_bar_workzone);
        // The handler must be set before any drag exit, because animateLauncherTranslation and
        // animateWorkzoneHeight ask its isActive to decide whether to reverse.
        this.uninstallDialogProxy = LauncherUtils3.useUninstallDialog() ? new UninstallDialogProxy(this) : new UninstallAppAction(this);
        // This += runs on the layout params, so it relies on onFinishInflate running once; the
        // base height is read afterwards so it includes the extra height.
        this.workzone.getLayoutParams().height += this.extraHeight;
        this.workzoneBaseHeight = this.workzone.getLayoutParams().height;
        Resources resource = getContext().getResources();
        // Both animators take their duration from the same platform integer resource.
        this.translationAnimator.setDuration((long) resource.getInteger(17694720));
        this.translationAnimator.addUpdateListener(animation -> updateTranslation(animation));
        this.heightAnimator.setDuration((long) resource.getInteger(17694720));
        this.heightAnimator.addUpdateListener(animation -> updateWorkzoneHeight(animation));
    }

    private void updateTranslation(ValueAnimator animation) {
        int value = ((Integer) animation.getAnimatedValue()).intValue();
        this.launcher.containerFrame.setTranslationY((float) value);
    }

    private void updateWorkzoneHeight(ValueAnimator animation) {
        int value = ((Integer) animation.getAnimatedValue()).intValue();
        // Height is base plus the animated offset; with base 200 and an offset going 0 to 60 the
        // workzone grows from 200 to 260, and requestLayout makes each step take effect.
        this.workzone.getLayoutParams().height = this.workzoneBaseHeight + value;
        this.workzone.requestLayout();
    }

    @Override
    public final void onThemeChanged() {
        for (ButtonDropTarget dropTarget : this.dropTargets.values()) {
            dropTarget.onThemeChanged();
        }
    }

    /**
     * Must run after inflation so the child buttons exist; the bar is registered as a drop target,
     * then each button as a drag state listener.
     */
    public void setup(DragController dragController) {
        dragController.addDropTarget(this);
        addDropTargets(this, dragController);
    }

    private void addDropTargets(View v, DragController dragController) {
        if (v instanceof ButtonDropTarget) {
            ButtonDropTarget buttonDropTarget = (ButtonDropTarget) v;
            buttonDropTarget.setDropTargetBar(this);
            dragController.addDragStateListener(buttonDropTarget);
            this.dropTargets.put((String) buttonDropTarget.getTag(), buttonDropTarget);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // Children are visited from last to first and nested groups are searched recursively;
            // views that are neither buttons nor groups are ignored.
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                addDropTargets(vg.getChildAt(i), dragController);
            }
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * Always true, so acceptDrop accepts a drop even when no button is under the pointer.
     */
    public boolean canDropAt(DragObject dragObj) {
        return true;
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise the workzone is rebuilt: uninstall,
     * group, delete outside edit mode, and group, uninstall, delete in edit mode. The first button
     * is left-aligned with dp25 left padding and the second is centred with no left padding; each
     * setPadding also zeroes right and bottom padding, and the delete button's settings stay as
     * they were.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.workzone.removeAllViews();
            if (!editMode) {
                this.workzone.addView(getUninstallDropTarget());
                this.workzone.addView(getGroupDropTarget());
                this.workzone.addView(getDeleteDropTarget());
                getUninstallDropTarget().setGravity(Gravity.LEFT);
                getUninstallDropTarget().setPadding((int) getResources().getDimension(R.dimen.dp25), getUninstallDropTarget().getPaddingTop(), 0, 0);
                getGroupDropTarget().setGravity(Gravity.CENTER);
                getGroupDropTarget().setPadding(0, getGroupDropTarget().getPaddingTop(), 0, 0);
            } else {
                this.workzone.addView(getGroupDropTarget());
                this.workzone.addView(getUninstallDropTarget());
                this.workzone.addView(getDeleteDropTarget());
                getGroupDropTarget().setGravity(Gravity.LEFT);
                getGroupDropTarget().setPadding((int) getResources().getDimension(R.dimen.dp25), getGroupDropTarget().getPaddingTop(), 0, 0);
                getUninstallDropTarget().setGravity(Gravity.CENTER);
                getUninstallDropTarget().setPadding(0, getUninstallDropTarget().getPaddingTop(), 0, 0);
            }
            requestLayout();
            this.editMode = editMode;
        }
    }

    public DeleteDropTarget getDeleteDropTarget() {
        // The getters depend on the buttons' tags matching these exact strings; with no match they
        // return null.
        return (DeleteDropTarget) findDropTarget("DeleteDropTarget");
    }

    public UninstallDropTarget getUninstallDropTarget() {
        return (UninstallDropTarget) findDropTarget("UninstallDropTarget");
    }

    public GroupDropTarget getGroupDropTarget() {
        return (GroupDropTarget) findDropTarget("GroupDropTarget");
    }

    private ButtonDropTarget findDropTarget(String tag) {
        return this.dropTargets.get(tag);
    }

    protected final void skipNextDragEnd() {
        this.skipDragEnd = true;
    }

    /**
     * Going up animates from the current translation to deleteIndicatorHeight. Going down happens
     * only while the uninstall handler is inactive; it cancels a running animation, then animates
     * from the current translation to 0. Starting from getTranslationY lets a reversal continue
     * from the point where the animation stopped.
     */
    private void animateLauncherTranslation(boolean animateUp) {
        FrameLayout container = this.launcher.containerFrame;
        if (animateUp) {
            this.translationAnimator.setIntValues(new int[]{(int) container.getTranslationY(), this.deleteIndicatorHeight});
            this.translationAnimator.start();
        } else if (!this.uninstallDialogProxy.isActive()) {
            if (this.translationAnimator.isRunning()) {
                this.translationAnimator.cancel();
            }
            this.translationAnimator.setIntValues(new int[]{(int) container.getTranslationY(), 0});
            this.translationAnimator.start();
        }
    }

    @Override
    public final boolean onDrop(DragObject dragObject) {
        // Returns false when the pointer is over no button.
        if (this.currentDropTarget != null) {
            return this.currentDropTarget.onDrop(dragObject);
        }
        return false;
    }

    @Override
    public final boolean acceptDrop(DragObject d) {
        if (this.currentDropTarget != null) {
            return this.currentDropTarget.acceptDrop(d);
        }
        return canDropAt(d);
    }

    @Override
    public DragPreview.DropAnnouncement getOnDropAnnounce() {
        return null;
    }

    @Override
    public final void onDragCancelled() {
        if (this.currentDropTarget != null) {
            this.currentDropTarget.onDragCancelled();
        }
    }

    @Override
    public final void onDragEnter(DragObject d) {
        // The container is not shifted while a folder is open, but the workzone still grows.
        if (!this.launcher.isFolderOpen()) {
            animateLauncherTranslation(true);
        }
        animateWorkzoneHeight(true);
    }

    @Override
    public final void onDragOver(DragObject d) {
        boolean cancelled;
        Iterator<ButtonDropTarget> it;
        ButtonDropTarget buttonDropTarget = null;
        // A cancelled drag skips the hit test, so currentDropTarget becomes null below and the
        // previous button gets its exit.
        if (d.cancelled) {
            cancelled = true;
        } else {
            cancelled = false;
        }
        if (!cancelled) {
            int x = d.x;
            int y = d.y;
            // Buttons are tried in map iteration order, and the first visible one whose scaled
            // rect contains the point is chosen.
            it = this.dropTargets.values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ButtonDropTarget dropTarget = it.next();
                if (dropTarget.isShown()) {
                    Rect hitRect = this.hitRect;
                    int[] hitLocation = this.hitLocation;
                    // Hit-test the target's scaled bounds in drag layer coordinates
                    dropTarget.getHitView().getHitRect(hitRect);
                    // Writes the hit view's top-left in drag layer coordinates into hitLocation
                    // and returns its scale.
                    float hitViewScale = this.launcher.dragLayer.getLocationInDragLayer(dropTarget.getHitView(), hitLocation, false);
                    // For a location of (100, 50), a 80 by 40 view and scale 0.5, the rect becomes
                    // (100, 50, 140, 70).
                    hitRect.set(hitLocation[0], hitLocation[1], (int) (((float) hitLocation[0]) + (((float) hitRect.width()) * hitViewScale)), (int) (((float) hitLocation[1]) + (((float) hitRect.height()) * hitViewScale)));
                    if (hitRect.contains(x, y)) {
                        // Moves the origin back by half the size lost to scaling, then turns it
                        // into the pointer offset: width 80 and scale 0.5 give 100 minus 20, so
                        // 80, and x 120 gives an offset of 40.
                        hitLocation[0] = (int) (((float) hitLocation[0]) - ((((float) dropTarget.getWidth()) * (1.0f - hitViewScale)) / 2.0f));
                        hitLocation[1] = (int) (((float) hitLocation[1]) - ((((float) dropTarget.getHeight()) * (1.0f - hitViewScale)) / 2.0f));
                        hitLocation[0] = x - hitLocation[0];
                        hitLocation[1] = y - hitLocation[1];
                        buttonDropTarget = dropTarget;
                        break;
                    }
                }
            }
        }
        // Dispatch order: the previous target gets exit before the new one gets enter, then
        // onDragOver runs on every call. previousDropTarget records who receives the next
        // exit.
        this.currentDropTarget = buttonDropTarget;
        if (this.currentDropTarget == null) {
            if (this.previousDropTarget != null) {
                this.previousDropTarget.onDragExit(d);
                this.previousDropTarget = null;
            }
            return;
        }
        // onDragEnter fires only when the pointer has moved to a different button, while
        // onDragOver below fires on every call.
        if (this.currentDropTarget != this.previousDropTarget) {
            if (this.previousDropTarget != null) {
                this.previousDropTarget.onDragExit(d);
                this.previousDropTarget = null;
            }
            this.currentDropTarget.onDragEnter(d);
        }
        this.currentDropTarget.onDragOver(d);
        this.previousDropTarget = this.currentDropTarget;
    }

    @Override
    public final DropTarget getDropTargetDelegate(DragObject d) {
        if (this.currentDropTarget != null) {
            return this.currentDropTarget.getDropTargetDelegate(d);
        }
        return null;
    }

    @Override
    public final void onDragExit(DragObject d) {
        // A skipped exit leaves currentDropTarget and previousDropTarget unchanged.
        if (this.skipDragEnd) {
            this.skipDragEnd = false;
            return;
        }
        if (!this.launcher.isFolderOpen()) {
            animateLauncherTranslation(false);
        }
        animateWorkzoneHeight(false);
        if (this.currentDropTarget != null) {
            this.currentDropTarget.onDragExit(d);
        }
        // Both fields are cleared so that the next drag starts with an enter on whichever button
        // it reaches first.
        this.previousDropTarget = null;
        this.currentDropTarget = null;
    }

    @Override
    public View getHitView() {
        return this.workzone;
    }

    /**
     * Passes the same items to the onExternalDrop of every registered button, visible or not.
     */
    public final void updateItems(ShortcutInfo[] items) {
        for (ButtonDropTarget dropTarget : this.dropTargets.values()) {
            dropTarget.onExternalDrop(items);
        }
    }

    /**
     * Registering hands workzone visibility to the conflict listeners, which call activate,
     * deactivate and onRemoved on conflictsListener.
     */
    public final void setConflictsListenerRegistered(boolean isRegistered) {
        if (isRegistered) {
            this.launcher.conflictsListeners.register(this.conflictsListener);
        } else {
            this.launcher.conflictsListeners.unregister(this.conflictsListener);
        }
    }

    /**
     * Unregisters the selectable only when no button is VISIBLE; otherwise does nothing.
     */
    public final void hideIfNoTargetVisible() {
        boolean workzoneVisible = false;
        for (ButtonDropTarget dropTarget : this.dropTargets.values()) {
            if (dropTarget.getVisibility() == View.VISIBLE) {
                workzoneVisible = true;
                break;
            }
        }
        if (!workzoneVisible) {
            setConflictsListenerRegistered(false);
        }
    }

    public SelectionManager.Selectable getWorkzoneConflictsListener() {
        return this.conflictsListener;
    }

    /**
     * deactivate hides every button and the workzone; activate only shows the workzone and hides
     * the status bar when the workzone is not already shown; onRemoved hides the workzone and
     * shows the status bar unless the launcher is in its normal state.
     */
    private SelectionManager.Selectable conflictsListener = new BaseSelectableItem() {
        @Override
        public final void deactivate() {
            for (ButtonDropTarget target : DropTargetBar.this.dropTargets.values()) {
                target.setVisibility(View.INVISIBLE);
            }
            DropTargetBar.this.workzone.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void activate() {
            if (!DropTargetBar.this.workzone.isShown()) {
                DropTargetBar.this.launcher.setStatusBarVisible(false);
                DropTargetBar.this.workzone.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onRemoved() {
            DropTargetBar.this.workzone.setVisibility(View.INVISIBLE);
            if (!DropTargetBar.this.launcher.isInNormalState()) {
                DropTargetBar.this.launcher.setStatusBarVisible(true);
            }
        }

        private void updateItemsFromLauncher() {
            DropTargetBar.this.updateItems(DropTargetBar.this.launcher.getSelectedItems());
        }

        @Override
        public final boolean isAvailable() {
            // Posts a refresh of all buttons with the launcher's selected items to run later on
            // the view's queue, then returns the base class result at once.
            DropTargetBar.this.post(() -> updateItemsFromLauncher());
            return super.isAvailable();
        }
    };

    public DropUninstallHandler getUninstallDialogProxy() {
        return this.uninstallDialogProxy;
    }

    /**
     * Applies only to the dialog-based handler; returns true only when setShown(false, true)
     * returns true, after sending the market-recommend-deleted event.
     */
    public final boolean dismissUninstallDialog() {
        if ((this.uninstallDialogProxy instanceof UninstallDialogProxy)) {
            UninstallDialogProxy uninstallDialogProxy = (UninstallDialogProxy) this.uninstallDialogProxy;
            if (uninstallDialogProxy.setShown(false, true)) {
                uninstallDialogProxy.sendMarketRecommendDeleted();
                return true;
            }
        }
        return false;
    }

    private void animateWorkzoneHeight(boolean animateUp) {
        // Offset currently above the base; a layout height of 230 with base 200 gives 30, which
        // animates to deleteIndicatorHeight on enter or to 0 on exit.
        int oldHeight = this.workzone.getLayoutParams().height - this.workzoneBaseHeight;
        if (animateUp) {
            this.heightAnimator.setIntValues(new int[]{oldHeight, this.deleteIndicatorHeight});
            this.heightAnimator.start();
        } else if (!this.uninstallDialogProxy.isActive()) {
            if (this.heightAnimator.isRunning()) {
                this.heightAnimator.cancel();
            }
            this.heightAnimator.setIntValues(new int[]{oldHeight, 0});
            this.heightAnimator.start();
        } else {
            // While the uninstall handler is active, the height is set straight back to base with
            // no animation.
            this.workzone.getLayoutParams().height = this.workzoneBaseHeight;
        }
    }
}
