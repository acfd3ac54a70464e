/*
 * Static helpers over lists of component keys and app infos: looking up a key by equality,
 * collecting package names, pruning an app list against a set of keys, and comparing two app lists
 * in order. removeKeyedApps passes each app to collectMatchingApps, which marks apps for removal;
 * the marked apps are deleted only after every app has been checked.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppCategoryUtils {
    /**
     * Linear search with key.equals, so key must not be null.
     */
    public static boolean containsKey(List<ComponentKey> list, ComponentKey key) {
        for (ComponentKey componentKey : list) {
            if (key.equals(componentKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index whose element equals key, or -1 when the list is null, empty or has
     * no match. key must not be null once the list has elements.
     */
    public static int indexOfKey(List<ComponentKey> list, ComponentKey key) {
        if (list == null || list.size() == 0) {
            return -1;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (key.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keys without a componentName are skipped. A package with several keys appears once per key,
     * in list order.
     */
    public static List<String> extractPackageNames(List<ComponentKey> list) {
        List<String> packageNames = new ArrayList();
        for (ComponentKey componentKey : list) {
            if (componentKey.componentName != null) {
                packageNames.add(componentKey.componentName.getPackageName());
            }
        }
        return packageNames;
    }

    /**
     * Does nothing when keyedApps is null or empty, so every app is kept.
     */
    public static void removeKeyedApps(List<AppInfo> apps, final List<ComponentKey> keyedApps) {
        if (keyedApps != null && !keyedApps.isEmpty()) {
            final List<AppInfo> unlistedApps = new ArrayList();
            // No scheduler is set, so fromIterable emits synchronously and unlistedApps is full
            // before removeAll runs. Marked apps go to a separate list so apps is not modified
            // while it is being iterated.
            io.reactivex.Observable.fromIterable(apps).subscribe(info -> {
                AppCategoryUtils.collectMatchingApps(keyedApps, unlistedApps, info);
            });
            apps.removeAll(unlistedApps);
        }
    }

    // Collects apps whose package appears in keyedApps while their own component key does not.
    private static void collectMatchingApps(List keyedApps, List matches, AppInfo info) {
        ComponentKey componentKey = new ComponentKey();
        componentKey.updateFromAppInfo(info);
        String packageName = info.getPackageName();
        Iterator it = keyedApps.iterator();
        // Used only as a found flag: any non-null value means some key in keyedApps shares this
        // app's package.
        Object packageListed = null;
        while (it.hasNext()) {
            // Every key in keyedApps must carry a componentName, and the app must have a package
            // name.
            if (packageName.equals(((ComponentKey) it.next()).componentName.getPackageName())) {
                packageListed = 1;
                break;
            }
        }
        // Example: if keyedApps holds only the key of component A in some package, app B from the
        // same package is collected and later removed, while A itself stays.
        if (packageListed != null && !keyedApps.contains(componentKey)) {
            matches.add(info);
        }
    }

    /**
     * Compares in order, element by element. A null first list is never equal, and otherList must not
     * be null.
     */
    public static boolean isSameAppList(List<AppInfo> list, List<AppInfo> otherList) {
        if (list == null) {
            return false;
        }
        if (list.size() != otherList.size()) {
            return false;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (!list.get(i).equals(otherList.get(i))) {
                return false;
            }
        }
        return true;
    }
}
