package com.mi.android.pocolauncher.assistant.constant;

/**
 * Permissions of the assistant's own broadcasts.
 */
public final class Permissions {
    /**
     * Required to send and to receive the location broadcasts of the cab card; the application
     * declares it (signature level) and holds it.
     */
    public static final String BROADCAST_PERMISSION = "com.mi.android.globallauncher.permission.ASSISTANT_BROADCAST";

    private Permissions() {
    }
}
