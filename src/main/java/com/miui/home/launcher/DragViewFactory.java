package com.miui.home.launcher;

import android.view.View;

/**
 * Makes the drag preview of a drag session: the system drag shadow of its first drag view, for a
 * drag that leaves the launcher's own drag layer.
 */
final class DragViewFactory {
    private DragViewFactory() {
    }

    static View.DragShadowBuilder create(View dragView) {
        return new View.DragShadowBuilder(dragView);
    }
}
