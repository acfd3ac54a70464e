/*
 * Controller used before Lollipop that tracks nothing: add and remove do nothing and
 * getPendingApps returns null, so callers must handle a null map.
 */
package com.miui.home.launcher.pending;

import java.util.HashMap;

public final class LegacyPendingAppManager extends PendingAppManager {
    @Override
    public final HashMap<String, PendingAppInfo> getPendingApps() {
        return null;
    }

    @Override
    public final void removeRestoredPackage(String packageName) {
    }

    @Override
    public final void addPendingPackage(String packageName) {
    }
}
