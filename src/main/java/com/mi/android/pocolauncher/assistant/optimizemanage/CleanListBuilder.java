/*
 * Builds a randomly sized list of installed packages to offer as clean targets, each preselected
 * and given a random memory size. getCleanItems draws one quota for applications and one for other
 * packages. It then walks the installed packages in the order PackageManager returns them and
 * passes each accepted package to createItem.
 */
package com.mi.android.pocolauncher.assistant.optimizemanage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mi.android.pocolauncher.assistant.optimizemanage.model.CleanItem;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Build a random clean list
 */


public final class CleanListBuilder {

    public static List<CleanItem> getCleanItems(Context context) {
        int minAppCount = 12;
        int maxAppCount = 20;
        double a = Math.random();
        // The cast truncates 12 + 8 * a, with a in [0,1), to a count from 12 to 19; for example a
        // = 0.5 gives 16.
        int appCount = (int) (minAppCount + (maxAppCount - minAppCount) * a);

        int minOtherCount = 8;
        int maxOtherCount = 15;
        double b = Math.random();
        // The same scheme gives 8 to 14 other packages; for example b = 0.5 gives 8 + 3.5,
        // truncated to 11.
        int otherCount = (int) (minOtherCount + (maxOtherCount - minOtherCount) * b);

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> allApps = packageManager.getInstalledPackages(0);
        ArrayList<CleanItem> cleanItems = new ArrayList<>();

        int curAppCount = 0;
        int curOtherCount = 0;

        for (PackageInfo app : allApps) {
            boolean isApplication = PackageUtils.isApplication(context, app.packageName);
            // The loop stops once both quotas are filled. A package whose own quota is already
            // full is skipped, so the list comes out shorter when the device has too few packages
            // of one kind.
            if (curAppCount + curOtherCount >= appCount + otherCount) {
                break;
            }
            if (isApplication) {
                if (curAppCount < appCount) {
                    curAppCount++;
                    cleanItems.add(createItem(app));
                }
            } else {
                if (curOtherCount < otherCount) {
                    curOtherCount++;
                    cleanItems.add(createItem(app));
                }
            }
        }
        return cleanItems;
    }

    private static CleanItem createItem(PackageInfo app) {
        CleanItem item = new CleanItem();
        item.selected = true;
       item.pkgName = app.packageName;
       // Random size in [8, 28) MiB, stored in bytes; for example 0.5 gives 18 * 1048576 =
       // 18874368.
       item.memorySize = (long) ((Math.random() * 20 + 8) * 1024.0f * 1024.0f);

        return item;
    }

}
