package com.miui.home.launcher.pending;

/**
 * Values of install-progress records.
 */
public final class ProgressConstants {
    /**
     * The kind of a record that an installer session reports.
     */
    public static final String DEFAULT_TYPE = "install";

    private ProgressConstants() {
    }
}
