/*
 * Orders LauncherActivityInfo entries for display. Entries are sorted first by label through
 * AppNameComparator, then by component name, then by user profile. The process's own user sorts
 * first, and other profiles follow by serial number. The current user and the UserManagerCompat
 * instance are captured once at construction.
 */
package com.miui.home.settings.customize;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.util.AppNameComparator;
import com.miui.home.launcher.util.UserManagerCompat;

import java.util.Comparator;

public final class ActivityInfoComparator implements Comparator {
    private final AppNameComparator sortHelper;
    private final UserHandle currentUser;
    private final UserManagerCompat userManagerHelper;

    public ActivityInfoComparator(Context context) {
        this.userManagerHelper = UserManagerCompat.getInstance(context);
        this.currentUser = Process.myUserHandle();
        this.sortHelper = new AppNameComparator();
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // The comparator is raw, so anything that is not a LauncherActivityInfo fails here with
        // ClassCastException.
        LauncherActivityInfo info1 = (LauncherActivityInfo) o1;
        LauncherActivityInfo info2 = (LauncherActivityInfo) o2;
        String label1 = info1.getLabel().toString();
        String label2 = info2.getLabel().toString();
        int nameResult = this.sortHelper.compareNames(label1, label2);
        if (nameResult != 0) {
            return nameResult;
        }
        nameResult = info1.getComponentName().compareTo(info2.getComponentName());
        if (nameResult != 0) {
            return nameResult;
        }
        // An equal label, an equal component and the same user count as equal, and sort order
        // keeps them stable.
        if (info1.getUser().equals(info2.getUser())) {
            return 0;
        }
        // Apps of the current user sort before those of other profiles
        if (this.currentUser.equals(info1.getUser())) {
            return -1;
        }
        if (this.currentUser.equals(info2.getUser())) {
            return 1;
        }
        // When neither user is the current one, the lower serial number comes first. For example,
        // a profile with serial 10 sorts before one with serial 11.
        return Long.valueOf(this.userManagerHelper.getSerialNumber(info1.getUser())).compareTo(this.userManagerHelper.getSerialNumber(info2.getUser()));
    }
}
