/*
 * Compares shortcut groups by their app labels, looked up through PackageManager on each
 * comparison and ordered by a Collator. A null group, a group with no package name, or one whose
 * package is not installed gets an empty label.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel.ShortcutParent;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the shortcut groups by the label of their app, as the user reads it. Groups without an
 * installed app (empty label) come first.
 */
public final class ShortcutParentComparator implements Comparator<ShortcutParent> {
    private final PackageManager packageManager;
    /**
     * Collator.getInstance takes the default locale at construction, so the order follows that
     * locale for this comparator's life.
     */
    private final Collator collator = Collator.getInstance();

    public ShortcutParentComparator(Context context) {
        packageManager = context.getPackageManager();
    }

    @Override
    public int compare(ShortcutParent p1, ShortcutParent p2) {
        // Labels are looked up again on every call, so sorting n groups makes about n log n
        // package lookups.
        return collator.compare(getLabel(p1), getLabel(p2));
    }

    private String getLabel(ShortcutParent parent) {
        if (parent == null || TextUtils.isEmpty(parent.packageName)) {
            return "";
        }
        try {
            return String.valueOf(packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(parent.packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
