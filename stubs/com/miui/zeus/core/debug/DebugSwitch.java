// Stand-in for the ad SDK's debug switch, which no registry serves here: holds the on/off state.
package com.miui.zeus.core.debug;

public final class DebugSwitch {
    private static final DebugSwitch INSTANCE = new DebugSwitch();

    private volatile boolean enabled;

    public static DebugSwitch getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
