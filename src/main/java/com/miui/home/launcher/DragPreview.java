package com.miui.home.launcher;

/**
 * The drop-target interface under the name the drop bar, the button targets and the thumbnails
 * implement; see DropTarget.
 */
public interface DragPreview extends DropTarget {
}
