/*
 * Keeps a checked flag plus a one-shot snapshot that saveState takes and restoreState consumes.
 */
package com.miui.home.launcher.util;

public final class CheckStateHolder {
    public boolean checked;
    /**
     * -1 means no snapshot is held; 1 and 0 store checked and unchecked.
     */
    public int savedState = -1;

    public final void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
        }
    }

    public final void saveState() {
        this.savedState = this.checked ? 1 : 0;
    }

    public final void restoreState() {
        if (this.savedState == -1) {
            throw new RuntimeException("must save check status before restore");
        }
        this.checked = this.savedState == 1;
        // Clearing the snapshot makes a second restore without a new save throw.
        this.savedState = -1;
    }
}
