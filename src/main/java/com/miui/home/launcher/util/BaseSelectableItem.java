/*
 * Default selectable with a mutable priority and no-op lifecycle hooks, for use with the selection
 * manager.
 */
package com.miui.home.launcher.util;

public class BaseSelectableItem implements SelectionManager.Selectable {
    private int priority;

    public int compareTo(SelectionManager.Selectable another) {
        // Orders by descending priority: this at 2 against another at 5 yields 3, so the
        // higher-priority item sorts first; a null argument returns 1.
        return another == null ? 1 : another.getPriority() - this.priority;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public void activate() {
    }

    public void deactivate() {
    }

    /**
     * Returning false keeps this item from being picked as a replacement in deselect unless a
     * subclass overrides it.
     */
    public boolean isAvailable() {
        return false;
    }

    public void onRemoved() {
    }
}
