/*
 * Converts a list of pattern cells into a string, using the API implementation on Marshmallow and
 * later and the legacy one before.
 */
package com.miui.home.launcher.compat;

import android.os.Build;

import com.miui.home.launcher.widget.LockPatternView;

import java.util.List;

public abstract class LockPatternStringCompat {
    public abstract String patternToString(List<LockPatternView.Cell> list);

    public static LockPatternStringCompat create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ApiLockPatternStringCompat.getInstance();
        }
        return LegacyLockPatternStringCompat.getInstance();
    }
}
