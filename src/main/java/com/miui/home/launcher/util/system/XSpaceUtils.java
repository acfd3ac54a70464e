/*
 * Puts LauncherUtils3.isXSpaceSupported in front of each XSpace check. When XSpace is unsupported,
 * both methods return false without calling LauncherUtils; otherwise they pass the user or package
 * query straight through.
 */
package com.miui.home.launcher.util.system;

import android.content.Context;
import android.os.UserHandle;

import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.launcher.utils.LauncherUtils;

public final class XSpaceUtils {
    public static boolean isXSpaceUser(UserHandle user) {
        return !LauncherUtils3.isXSpaceSupported() ? false : LauncherUtils.isXSpaceUser(user);
    }

    public static boolean hasXSpaceApp(Context context, String packageName) {
        return !LauncherUtils3.isXSpaceSupported() ? false : LauncherUtils.hasRelativeXSpaceApp(context, packageName);
    }
}
