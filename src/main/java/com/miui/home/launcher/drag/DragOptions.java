package com.miui.home.launcher.drag;

/**
 * How a drag starts: an optional condition that holds the real start back until the pointer has
 * moved far enough, and whether the drag is a system drag that the launcher does not track itself.
 */
public class DragOptions {
    public boolean isSystemDrag = false;
    public StartCondition startCondition = null;

    /**
     * Decides when a pending drag really starts, and hears whether it did.
     */
    public interface StartCondition {
        /**
         * distance is the path length the pointer has moved since the drag was requested.
         */
        boolean isSatisfied(double distance);

        void onDragStart(boolean started);
    }
}
