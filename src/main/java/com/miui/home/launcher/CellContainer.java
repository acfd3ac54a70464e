package com.miui.home.launcher;

/**
 * A view that items are dragged out of (the workspace, the hotseat, a folder, the drawer, the widget
 * list). The drag session keeps one per dragged view and tells it how the drag went.
 */
public interface CellContainer {
    /**
     * The drag from this container ended: target is where the items went, null when the drag was
     * cancelled.
     */
    default void onDropCompleted(DropTarget target, DragObject dragObject) {
    }

    default void onDragStart(DragPreview source, DragObject dragObject) {
    }

    default void onDragEnd(DragObject dragObject) {
    }
}
