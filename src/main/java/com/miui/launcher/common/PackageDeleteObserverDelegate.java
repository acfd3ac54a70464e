package com.miui.launcher.common;

/**
 * Receives the result of a deletion started through LauncherUtils.deletePackage*. It is called on
 * a binder thread. A return code of 1 means the package was deleted.
 */
public abstract class PackageDeleteObserverDelegate {

    public abstract void onPackageDeleted(String packageName, int returnCode);
}
