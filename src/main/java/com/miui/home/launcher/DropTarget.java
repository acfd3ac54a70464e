package com.miui.home.launcher;

import android.view.View;

/**
 * A view that dragged items can be dropped on. The DragController hit-tests the registered targets
 * with getHitView, asks acceptDrop while the drag hovers, and wraps each drop in onDropStart and
 * onDropEnd. DragPreview is the same interface under the name most targets implement.
 */
public interface DropTarget {
    boolean isDropEnabled();

    View getHitView();

    /**
     * A target inside this one that should receive the drag instead, or null.
     */
    /** The target that takes the drop in this one's place; none by default. */
    default DropTarget getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    boolean acceptDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    /**
     * Drops the session's current item; returns whether it was taken.
     */
    boolean onDrop(DragObject dragObject);

    /**
     * The drag over this target ended without a drop.
     */
    default void onDragCancelled() {
    }

    default void onDropStart(DragObject dragObject) {
    }

    default void onDropEnd() {
    }

    /**
     * What accessibility announces after a drop on this target, or null for nothing.
     */
    /** What accessibility announces after a drop here; nothing by default. */
    default DropAnnouncement getOnDropAnnounce() {
        return null;
    }

    interface DropAnnouncement {
        String getDropAnnounce(DragObject dragObject);
    }
}
