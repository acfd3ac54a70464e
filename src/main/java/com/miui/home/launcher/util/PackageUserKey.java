/*
 * Key that matches notifications to launcher items by package and user. A class name is added only
 * for one dialer component, so dialer-related notifications and the dialer icon pair with each
 * other and not with the rest of that package. The factories build keys from either side.
 * updateIfShortcut rewrites an existing instance in place so it can be reused as a lookup key. The
 * hash is cached whenever fields are set.
 */
package com.miui.home.launcher.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.os.Build;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.ReflectionHelper;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class PackageUserKey {
    private static final ComponentName DIALER_COMPONENT = new ComponentName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
    private int cachedHashCode;
    public String className;
    public String packageName;
    public UserHandle user;

    public static PackageUserKey fromLauncherItem(ItemInfo info) {
        // The dialer item keeps its class name so its key differs from other items of the same
        // package.
        if (info.getTargetComponent().equals(DIALER_COMPONENT)) {
            return new PackageUserKey(info.getTargetComponent().getPackageName(), info.getUser(), "com.android.contacts.activities.TwelveKeyDialer");
        }
        return new PackageUserKey(info.getTargetComponent().getPackageName(), info.getUser());
    }

    public static PackageUserKey fromNotification(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Notifications posted by the telecom package are keyed to the dialer component, so they
        // land on the dialer icon.
        if ("com.android.server.telecom".equals(packageName)) {
            return new PackageUserKey("com.android.contacts", sbn.getUser(), "com.android.contacts.activities.TwelveKeyDialer");
        }
        if ("com.xiaomi.xmsf".equals(packageName)) {
            // For this package, the real target package is read reflectively from the
            // notification's extra object. If that object or its result is null, the key falls
            // back to the posting package.
            Object extraNotification = ReflectionHelper.getFieldValue(sbn.getNotification(), "extraNotification");
            if (extraNotification != null) {
                String targetPkg = (String) ReflectionHelper.invokeNoArgMethod(extraNotification, "getTargetPkg");
                if (targetPkg != null) {
                    return new PackageUserKey(targetPkg, sbn.getUser());
                }
            }
            return new PackageUserKey(sbn.getPackageName(), sbn.getUser());
        }
        return new PackageUserKey(sbn.getPackageName(), sbn.getUser());
    }

    private PackageUserKey(String packageName, UserHandle user, String shortcutClassName) {
        setFields(packageName, user, shortcutClassName);
    }

    public PackageUserKey(String packageName, UserHandle user) {
        setFields(packageName, user);
    }

    private void setFields(String packageName, UserHandle user, String shortcutClassName) {
        this.packageName = packageName;
        this.user = user;
        this.className = shortcutClassName;
        // Hashing the three-element array makes the result differ from the two-element form even
        // when the class name is null.
        this.cachedHashCode = Arrays.hashCode(new Object[]{packageName, user, shortcutClassName});
    }

    private void setFields(String packageName, UserHandle user) {
        this.packageName = packageName;
        this.user = user;
        this.className = null;
        this.cachedHashCode = Arrays.hashCode(new Object[]{packageName, user});
    }

    /**
     * Returns false and leaves the fields untouched when the item does not support shortcuts.
     * Otherwise it rebuilds the key the same way fromLauncherItem does.
     */
    public final boolean updateIfShortcut(ItemInfo info) {
        if (!DeepShortcutManager.supportsShortcuts(info)) {
            return false;
        }
        if (DIALER_COMPONENT.equals(info.getTargetComponent())) {
            setFields(info.getTargetComponent().getPackageName(), info.getUser(), info.getTargetComponent().getClassName());
        } else {
            setFields(info.getTargetComponent().getPackageName(), info.getUser());
        }
        return true;
    }

    public final int hashCode() {
        return this.cachedHashCode;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey other = (PackageUserKey) obj;
        // Class names compare null-safely, but this key's user must be non-null.
        return TextUtils.equals(this.packageName, other.packageName) && this.user.equals(other.user) && TextUtils.equals(this.className, other.className);
    }

    public final String toString() {
        return "PackageUserKey{mPackageName='" + this.packageName + '\'' + ", mUser=" + this.user + ", mHashCode=" + this.cachedHashCode + ", mClassName='" + this.className + '\'' + '}';
    }
}
