/*
 * Looks up, once per process, a package that answers the partner-customization action, and wraps
 * its name and Resources. Only the first get searches; if nothing is found, every later call
 * returns null without searching again.
 */
package com.miui.home.launcher;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Pair;

import com.miui.home.launcher.pending.PartnerConfigResolver;

public final class PartnerResources {
    private static PartnerResources instance;
    private static boolean searched;
    final String packageName;
    final Resources resources;

    /**
     * Synchronized so that concurrent first calls run the search only once.
     */
    public static synchronized PartnerResources get(PackageManager packageManager) {
        if (!searched) {
            Pair pair = PartnerConfigResolver.findPackageForAction("com.android.launcher3.action.PARTNER_CUSTOMIZATION", packageManager);
            if (pair != null) {
                instance = new PartnerResources((String) pair.first, (Resources) pair.second);
            }
            searched = true;
        }
        return instance;
    }

    private PartnerResources(String str, Resources resources) {
        this.packageName = str;
        this.resources = resources;
    }
}
