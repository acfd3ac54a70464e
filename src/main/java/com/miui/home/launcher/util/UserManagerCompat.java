/*
 * Version-guarded access to the user manager for profile lists, quiet mode, serial numbers and
 * unlock state. Below API 24 no user manager is fetched, and each method returns a fixed fallback
 * instead of calling it. That guard is what keeps the null field from being dereferenced.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.Collections;
import java.util.List;

public final class UserManagerCompat {
    private static UserManagerCompat instance;
    protected UserManager userManager;

    private UserManagerCompat(Context context) {
        // The user manager is fetched only from API 24, the same bound that every method checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.userManager = (UserManager) context.getSystemService("user");
        }
    }

    /**
     * A process-wide instance built from the first context passed; later contexts are ignored.
     */
    public static UserManagerCompat getInstance(Context context) {
        if (instance == null) {
            instance = new UserManagerCompat(context);
        }
        return instance;
    }

    public final boolean isQuietModeEnabled(UserHandle user) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return this.userManager.isQuietModeEnabled(user);
        }
        return false;
    }

    public final List<UserHandle> getUserProfiles() {
        // Callers must tell the two fallbacks apart: null below API 24, and an empty list when the
        // system returns none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        List<UserHandle> profiles = this.userManager.getUserProfiles();
        if (profiles == null) {
            profiles = Collections.emptyList();
        }
        return profiles;
    }

    public final long getSerialNumber(UserHandle handle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // -1 marks that no serial number is available below API 24.
            return -1;
        }
        return this.userManager.getSerialNumberForUser(handle);
    }

    /**
     * The user of a serial number; null below API 24 and for an unknown number.
     */
    public final UserHandle getUserForSerialNumber(long serialNumber) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        return this.userManager.getUserForSerialNumber(serialNumber);
    }

    public final boolean isUserUnlocked(UserHandle user) {
        boolean unlocked = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        try {
            unlocked = this.userManager.isUserUnlocked(user);
        } catch (final Exception e) {
        }
        return unlocked;
    }
}
