/*
 * Orders apps by title using a shared name comparator, then by package name, then by user profile,
 * placing the current process user ahead of other users.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.os.UserHandle;

import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.util.UserManagerCompat;

import java.util.Comparator;

public final class AppNameComparator implements Comparator {

    private final UserManagerCompat userSerialMap;
    private final UserHandle myUser;
    private final com.miui.home.launcher.util.AppNameComparator collator;

    /**
     * Both arguments are cast, so any object that is not a ShortcutInfo throws ClassCastException.
     */
    @Override
    public final int compare(Object obj, Object obj2) {
        return compareApps((ShortcutInfo) obj, (ShortcutInfo) obj2);
    }

    public AppNameComparator(Context context) {
        userSerialMap = UserManagerCompat.getInstance(context);
        myUser = android.os.Process.myUserHandle();
        collator = new com.miui.home.launcher.util.AppNameComparator();
    }

    /**
     * When title and package are equal, only the user differs. The same user gives 0, the current
     * process user sorts first, and the remaining users compare by serial number, so serial 10
     * sorts before 11.
     */
    public final int compareApps(ShortcutInfo obj, ShortcutInfo obj2) {
        int compare = collator.compareNames(obj.getTitle(null).toString(), obj2.getTitle(null).toString());
        if (compare != 0) {
            return compare;
        }
        compare = obj.getPackageName().compareTo(obj2.getPackageName());
        if (compare != 0) {
            return compare;
        }
        if (obj.getUser().equals(obj2.getUser())) {
            return 0;
        }
         if (myUser.equals(obj.getUser())) {
            return -1;
        } else {
            if (myUser.equals(obj2.getUser())) {
                return 1;
            }
            return Long.valueOf(userSerialMap.getSerialNumber(obj.getUser()))
                    .compareTo(Long.valueOf(userSerialMap.getSerialNumber(obj2.getUser())));
        }
    }
}
