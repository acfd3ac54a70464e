package com.miui.home.launcher;

import android.view.View;

import com.miui.home.launcher.widget.NoSpaceToast;

import java.util.ArrayList;

/**
 * One drag session: the floating views, the items they carry and the containers they came from,
 * plus the drop point (x, y, relative to the target) and how the drop went. A drop on a target runs
 * item by item: getDragInfo and getDragView give the item being dropped, moveToNextDrop steps to
 * the next one, and onDropFinished lets every drag view play its drop animation and leave the drag
 * layer.
 */
public class DragObject {
    public final DragView[] dragViews;
    public final ItemInfo[] dragInfos;
    public final CellContainer[] sourceContainers;
    public int x;
    public int y;
    public int registrationX;
    public int registrationY;
    public int dragAction;
    public int dragMode;
    public boolean isAutoDrag;
    public boolean cancelled;
    /**
     * Set by a drop target that takes care of the drop itself from the start of the drag.
     */
    public boolean dropHandled;
    /**
     * Set when the drag views already have their drop animation, so a target leaves them alone.
     */
    public boolean dropAnimationHandled;
    /**
     * Which free slot of the target the current item asks for.
     */
    public int dropIndex;
    /**
     * Accessibility text for the drop; when set it is announced instead of the target's own text.
     */
    public String dropAnnounceText;
    public ArrayList<DragController.CancelListener> cancelListeners;
    public final NoSpaceToast noSpaceToast;
    /**
     * The system drag shadow of the first view, made when the drag really starts.
     */
    public View.DragShadowBuilder dragPreview;
    private int dropCursor;
    private boolean refused;

    public DragObject(DragView[] dragViews, CellContainer[] sourceContainers) {
        this.dragViews = dragViews;
        this.sourceContainers = sourceContainers;
        this.dragInfos = new ItemInfo[dragViews.length];
        for (int i = 0; i < dragViews.length; i++) {
            this.dragInfos[i] = dragViews[i].getDragInfo();
        }
        this.noSpaceToast = dragViews[0].dragLayer.getNoSpaceToast();
    }

    /**
     * The item being dropped, or the first item while the drag is still under way.
     */
    public final ItemInfo getDragInfo() {
        return dragInfos[dropCursor];
    }

    public final DragView getDragView() {
        return dragViews[dropCursor];
    }

    public final ItemInfo getDragInfoAt(int index) {
        return dragInfos[index];
    }

    /**
     * One container shared by every view, or one per view.
     */
    public final CellContainer getSourceContainerAt(int index) {
        return sourceContainers.length == 1 ? sourceContainers[0] : sourceContainers[index];
    }

    public final CellContainer getDragSource() {
        return sourceContainers[0];
    }

    public final int getItemCount() {
        return dragInfos.length;
    }

    public final boolean hasMultipleItems() {
        return dragViews.length > 1;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancelling tells every cancel listener.
     */
    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (cancelled && cancelListeners != null) {
            for (DragController.CancelListener listener : new ArrayList<>(cancelListeners)) {
                listener.onCancel();
            }
        }
    }

    /**
     * The drag has reached a drop target, so the "no space" hint no longer applies.
     */
    public final void onEnterDropTarget() {
        noSpaceToast.setToastShown(false);
    }

    /**
     * Steps to the next item after the current one was dropped. A refused item ends the drop; the
     * items left are for the drag source to take back.
     */
    public final boolean moveToNextDrop(boolean success) {
        if (!success) {
            refused = true;
            return false;
        }
        if (dropCursor >= dragViews.length - 1) {
            return false;
        }
        dropCursor++;
        return true;
    }

    /**
     * Whether the item at index is for the drag source to take back: a target refused it or an
     * item before it.
     */
    public final boolean isLeftToSource(int index) {
        return refused && index >= dropCursor;
    }

    /**
     * True while the last item of the session is dropped: the drop as a whole is then accepted.
     */
    public final boolean isDropAccepted() {
        return dropCursor == dragViews.length - 1;
    }

    /**
     * A multi-item drop is announced once, with its last item.
     */
    public final boolean shouldAnnounceDrop() {
        return isDropAccepted();
    }

    /**
     * Every drag view plays its drop animation toward the target it was given and then leaves the
     * drag layer. The drag source calls this too for views that no target took.
     */
    public final void onDropFinished() {
        noSpaceToast.setToastShown(false);
        for (DragView dragView : dragViews) {
            dragView.animateDrop();
        }
    }
}
