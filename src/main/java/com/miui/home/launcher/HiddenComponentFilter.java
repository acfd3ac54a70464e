/*
 * Holds a set of component names to filter out, seeded with a fixed list when built, and answers
 * whether a given component lies outside that set. The set is public, so callers can add or remove
 * entries after construction.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;

public final class HiddenComponentFilter {
    private Context context;
    public final HashSet<ComponentName> excludedComponents;

    public HiddenComponentFilter(Context context) {
        this.context = context;
        this.excludedComponents = new HashSet<>();
        // Seeding in the constructor means isNotExcluded gives the default answer as soon as the
        // object exists.
        addDefaultComponents();
    }

    final void addDefaultComponents() {
        // Each entry is a package/class string turned into a ComponentName, so lookups must use an
        // equal package and class name.
        this.excludedComponents.add(ComponentName.unflattenFromString("com.ltv.android.oklauncher/com.miui.home.launcher.SplashActivity"));
        this.excludedComponents.add(ComponentName.unflattenFromString("com.qualcomm.qti.modemtestmode/com.qualcomm.qti.modemtestmode.MbnFileActivate"));
        this.excludedComponents.add(ComponentName.unflattenFromString("com.google.android.inputmethod.pinyin/com.google.android.apps.inputmethod.libs.framework.core.LauncherActivity"));
        this.excludedComponents.add(ComponentName.unflattenFromString("com.opera.max.oem.xiaomi/com.opera.max.ui.v2.MainActivity"));
        this.excludedComponents.add(ComponentName.unflattenFromString("com.google.android.inputmethod.latin/com.android.inputmethod.latin.setup.SetupActivity"));
        LauncherConfig.isFeatureEnabled();
    }

    /**
     * True for any component not in the set, including null when null was never added.
     */
    public final boolean isNotExcluded(ComponentName componentName) {
        return !this.excludedComponents.contains(componentName);
    }
}
