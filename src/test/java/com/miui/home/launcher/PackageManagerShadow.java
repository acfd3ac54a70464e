package com.miui.home.launcher;

import android.content.pm.IPackageDeleteObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's package manager as Robolectric keeps it, and deletePackageAsUser as a device does it for the
 * current user: like deletePackage (Robolectric 4.18.1 does nothing there); the deletion completes with the
 * shadow's doPendingUninstallCallbacks.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PackageManagerShadow extends ShadowApplicationPackageManager {
    @Implementation
    protected void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int flags, int userId) {
        deletePackage(packageName, observer, flags);
    }
}
