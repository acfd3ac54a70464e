/*
 * Computes the app drawer's predicted apps from per-app records in AppDataStorage. getPredictions
 * counts the click, sorts the data of available apps, reads or rebuilds the stored prediction
 * list, builds a fresh list and merges the fresh one into the stored one, writing each key's slot
 * back as prediction_position. The fresh list is filled from top-clicked apps, then a fixed
 * fallback list, then the launcher's app list, and up to two newly installed apps take its last
 * slots. State is shared with the drawer-level PredictiveAppProvider singleton (cached, clicked
 * and predicted apps) and with one-time flags in DefaultPrefManager. needsUpdate compares a given
 * list with that singleton's predicted apps.
 */
package com.miui.home.launcher.allapps.prediction;

import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.AppData;
import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class PredictiveAppProvider extends PredictionProvider {
    private static final String TAG = "PredictiveAppProvider";

    /**
     * Runs its body only once, guarded by the removed-counts preference, which is set whether or
     * not counts were reset. When keepsClickCounts is false, every stored click count is wiped and
     * each key in the list is reseeded with 3, so the apps just ranked keep a lead over the rest.
     */
    private static void initClickCounts(List<ComponentKey> list) {
        if (!DefaultPrefManager.sInstance.isRemovedPredictionAppCounts()) {
            if (!LauncherUtils3.keepsClickCounts(MainApplication.getInstance())) {
                AppDataStorage.INSTANCE.clearAllClickCount();
                for (ComponentKey key : list) {
                    AppDataStorage.INSTANCE.updateValue(key, "click_count_from_drawer", 3L);
                }
            }
            DefaultPrefManager.sInstance.setRemovePredictionAppCountsState(true);
        }
    }

    /**
     * Sorts by drawer click count, highest first, and breaks ties by stored prediction position,
     * also highest first. An app with a position goes before one without, and two apps with no
     * position compare equal. Example: counts 3 and 3 with positions 1 and 4 give rhs 4 compareTo
     * lhs 1, which is positive, so the app at position 4 comes first.
     */
    private static int compareByClickCount(AppData lhs, AppData rhs) {
        int compareTo = rhs.getClickCountFromDrawer().compareTo(lhs.getClickCountFromDrawer());
        if (compareTo != 0) {
            return compareTo;
        }
        Integer lhsPosition = lhs.getPredictionPosition();
        Integer rhsPosition = rhs.getPredictionPosition();
        if (lhsPosition == null || rhsPosition == null) {
            if (rhsPosition != null) {
                return 1;
            }
            if (lhsPosition != null) {
                return -1;
            }
            return compareTo;
        } else {
            return rhsPosition.compareTo(lhsPosition);
        }
    }

    /**
     * Never returns more than limit keys, because each stage adds only into the slots that are
     * still free.
     */
    private List<ComponentKey> buildPredictions(AppData[] appDataArr) {
        // Two rows of the drawer grid, e.g. 4 columns give 8 slots.
        int limit = LauncherConfig.getColumnCount() * 2;
        List<ComponentKey> list = new LinkedList<>();
        int i = 0;
        // Only the first limit entries of the sorted array are examined, so an entry that is
        // skipped still uses one scan position.
        while (i < limit && i < appDataArr.length) {
            // Takes only predictable packages with a nonzero drawer click count and skips keys
            // already in the list.
            if (LauncherUtils3.isPredictablePackage(appDataArr[i].getComponentKey().componentName.getPackageName()) && appDataArr[i].getClickCountFromDrawer().longValue() != 0 && !list.contains(appDataArr[i].getComponentKey())) {
                list.add(appDataArr[i].getComponentKey());
            }
            i++;
        }
        // Called after the ranking, so a one-time reset reseeds exactly these apps.
        initClickCounts(list);
        // size is the number of free slots left after the clicked apps.
        int size = limit - list.size();
        if (size > 0) {
            // Fallback list of commonly used apps, built once
            if (this.clickedApps == null) {
                // Kept on the instance, so later calls reuse this list instead of rebuilding it;
                // addApp also gives each entry a stored click count.
                this.clickedApps = new LinkedList<>();
                UserHandle myUserHandle = Process.myUserHandle();
                addApp("com.xiaomi.midrop", "com.xiaomi.midrop.HomeActivity", myUserHandle);
                addApp("com.xiaomi.midrop", "com.xiaomi.midrop.SplashScreen", myUserHandle);
                addApp("com.mi.android.globalFileexplorer", "com.android.fileexplorer.FileExplorerTabActivity", myUserHandle);
                addApp("com.google.android.apps.maps", "com.google.android.maps.MapsActivity", myUserHandle);
                addApp("com.android.deskclock", "com.android.deskclock.DeskClockTabActivity", myUserHandle);
                addApp("com.android.settings", "com.android.settings.MainSettings", myUserHandle);
                addApp("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", myUserHandle);
                addApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", myUserHandle);
                addApp("com.skype.raider", "com.skype.raider.Main", myUserHandle);
                addApp("com.facebook.orca", "com.facebook.orca.auth.StartScreenActivity", myUserHandle);
                addApp("com.netflix.mediaclient", "com.netflix.mediaclient.ui.launch.UIWebViewActivity", myUserHandle);
                addApp("com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.splash.SplashActivity", myUserHandle);
                addApp("com.tinder", "com.tinder.activities.LoginActivity", myUserHandle);
                addApp("com.snapchat.android", "com.snapchat.android.LandingPageActivityV1", myUserHandle);
                addApp("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity", myUserHandle);
                addApp("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", myUserHandle);
                addApp("com.twitter.android", "com.twitter.android.StartActivity", myUserHandle);
                addApp("com.whatsapp", "com.whatsapp.Main", myUserHandle);
                addApp("com.instagram.android", "com.instagram.android.activity.MainTabActivity", myUserHandle);
                addApp("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", myUserHandle);
                addApp("com.facebook.katana", "com.facebook.katana.LoginActivity", myUserHandle);
            }
            int fallbackCount = this.clickedApps.size();
            int remaining = size;
            for (int fallbackIndex = 0; fallbackIndex < fallbackCount; fallbackIndex++) {
                ComponentKey componentKey = this.clickedApps.get(fallbackIndex);
                // Fallback apps already listed, not installed or flagged as newly installed are
                // skipped.
                if (!list.contains(componentKey) && LauncherUtils3.isAppAvailable(componentKey) && !PredictionProvider.isNewInstallation(componentKey)) {
                    list.add(componentKey);
                    remaining--;
                    if (remaining == 0) {
                        break;
                    }
                }
            }
            // size now counts the slots the fallback list could not fill, which bounds the next
            // stage.
            size = remaining;
        }
        // The last source is the launcher's app list, walked from the end; it runs only when a
        // launcher exists.
        if (limit - list.size() > 0 && MainApplication.getLauncher() != null) {
            ArrayList<AppInfo> appsList = MainApplication.getLauncher().getAppsList();
            for (int appIndex = appsList.size() - 1; appIndex >= 0; appIndex--) {
                ComponentKey key = appsList.get(appIndex).getComponentKey();
                if (!list.contains(key) && !PredictionProvider.isNewInstallation(key)) {
                    list.add(key);
                    size--;
                    if (size == 0) {
                        break;
                    }
                }
            }
        }
        com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance();
        // Uses the drawer provider's clicked apps once it reports loaded; otherwise the
        // new-install list is derived from the app data.
        LinkedList<ComponentKey> newInstallApps = com.miui.home.launcher.allapps.PredictiveAppProvider.isLoaded() ? com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().getClickedApps() : initNewInstallPredictions(appDataArr);
        // Only the first two new installs are kept, copied into a new list.
        if (newInstallApps.size() > 2) {
            newInstallApps = new LinkedList<>(newInstallApps.subList(0, 2));
        }
        if (newInstallApps.size() > 0) {
            for (ComponentKey newInstallKey : newInstallApps) {
                // Removing them first stops them from appearing twice and moves them to the end.
                if (list.contains(newInstallKey)) {
                    list.remove(newInstallKey);
                }
            }
            // Example: limit 8 with 2 new installs gives keepCount 6; a list of 8 is cut from
            // index 7 down to 6, and the two new installs fill slots 7 and 8. A list of 5 keeps
            // all its entries and grows to 7.
            int keepCount = limit - newInstallApps.size();
            int listSize = list.size();
            if (listSize <= keepCount) {
                list.addAll(newInstallApps);
            } else {
                for (int removeIndex = listSize - 1; removeIndex >= keepCount; removeIndex--) {
                    list.remove(removeIndex);
                }
                list.addAll(newInstallApps);
            }
        }
        return list;
    }

    /**
     * On the first call ever, seeds up to two apps from the end of the launcher's folderInfos and
     * sets a flag so this branch never runs again. Later calls take up to two predictable, newly
     * installed apps that already had a prediction position, in sorted order. Either way, the
     * result is handed to the drawer's PredictiveAppProvider.
     */
    private static LinkedList<ComponentKey> initNewInstallPredictions(AppData[] appDataArr) {
        LinkedList<ComponentKey> newInstallApps = new LinkedList<>();
        if (!DefaultPrefManager.sInstance.hasInitNewInstallPrediction()) {
            Launcher launcher = MainApplication.getLauncher();
            if (launcher != null) {
                List<AppInfo> list = new ArrayList<>(launcher.folderInfos);
                if (list.size() > 0) {
                    for (int size = list.size() - 1; size >= 0 && newInstallApps.size() < 2; size--) {
                        newInstallApps.add(list.get(size).getComponentKey());
                    }
                }
            }
            com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().loadClickedApps(newInstallApps);
            DefaultPrefManager.sInstance.setInitNewInstallPrediction(true);
        } else {
            for (AppData appData : appDataArr) {
                ComponentKey componentKey = appData.getComponentKey();
                // Follows the sorted order, so the two highest-ranked qualifying apps are taken;
                // after two, the loop keeps going but adds nothing.
                if (LauncherUtils3.isPredictablePackage(componentKey.componentName.getPackageName()) && appData.getPredictionPosition() != null && appData.isNewInstalled() && !newInstallApps.contains(componentKey) && newInstallApps.size() < 2) {
                    newInstallApps.add(componentKey);
                }
            }
            com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().loadClickedApps(newInstallApps);
        }
        return newInstallApps;
    }

    /**
     * Returns the keys not found in excludedKeys, in their original order; the check is a linear
     * contains, so duplicates in keys are kept.
     */
    private static List<ComponentKey> excludeKeys(List<ComponentKey> keys, List<ComponentKey> excludedKeys) {
        List<ComponentKey> result = new LinkedList<>();
        for (ComponentKey next : keys) {
            if (!excludedKeys.contains(next)) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Replaces stale entries of the stored predictions with the new ones in place and persists their positions.
     */
    private static LinkedList<ComponentKey> mergePredictions(LinkedList<ComponentKey> storedPredictions, List<ComponentKey> newPredictions) {
        // Nothing is changed or written when hasSameComponentKeys returns true.
        if (!LauncherUtils2.hasSameComponentKeys(storedPredictions, newPredictions)) {
            // staleKeys are stored keys missing from the new list, and freshKeys are new keys
            // missing from the stored list.
            List<ComponentKey> staleKeys = excludeKeys(storedPredictions, newPredictions);
            List freshKeys = excludeKeys(newPredictions, storedPredictions);
            int staleCount = staleKeys.size();
            int freshCount = freshKeys.size();
            // The i-th stale key hands its index to the i-th fresh key; its own position becomes
            // -1. Stale keys left over are removed. Example: stored [A,B,C] and new [A,D] give
            // stale [B,C] and fresh [D]; D takes index 1 and C is dropped, leaving [A,D].
            if (staleCount >= freshCount) {
                int i = 0;
                while (i < staleCount) {
                    int indexOf = storedPredictions.indexOf(staleKeys.get(i));
                    if (i < freshCount) {
                        storedPredictions.set(indexOf, (ComponentKey) freshKeys.get(i));
                        AppDataStorage.INSTANCE.updateValue(staleKeys.get(i), "prediction_position", -1);
                        AppDataStorage.INSTANCE.updateValue((ComponentKey) freshKeys.get(i), "prediction_position", indexOf);
                    } else {
                        storedPredictions.remove(indexOf);
                        AppDataStorage.INSTANCE.updateValue(staleKeys.get(i), "prediction_position", -1);
                    }
                    i++;
                }
            } else {
                // More fresh than stale keys: after taking over every stale index, the extra fresh
                // keys are appended.
                for (int i = 0; i < freshCount; i++) {
                    if (i < staleCount) {
                        int indexOf = storedPredictions.indexOf(staleKeys.get(i));
                        storedPredictions.set(indexOf, (ComponentKey) freshKeys.get(i));
                        AppDataStorage.INSTANCE.updateValue(staleKeys.get(i), "prediction_position", -1);
                        AppDataStorage.INSTANCE.updateValue((ComponentKey) freshKeys.get(i), "prediction_position", indexOf);
                    } else {
                        storedPredictions.add((ComponentKey) freshKeys.get(i));
                        // indexOf finds the appended index, because fresh keys were not in the
                        // stored list before.
                        AppDataStorage.INSTANCE.updateValue((ComponentKey) freshKeys.get(i), "prediction_position", storedPredictions.indexOf(freshKeys.get(i)));
                    }
                }
            }
            // Written to disk once, after all position updates.
            AppDataStorage.INSTANCE.commitToDisk(true);
            // The caller's newPredictions list is emptied here, so it must not be used afterwards.
            newPredictions.clear();
            StringBuilder sb = new StringBuilder();
            sb.append("predictedComponentKeys = ");
            sb.append(storedPredictions);
        }
        return storedPredictions;
    }

    /**
     * Unavailable keys are first collected and then removed, so the map is not changed while its
     * key set is being iterated.
     */
    private static AppData[] getSortedAppData() {
        HashMap<ComponentKey, AppData> allData = AppDataStorage.INSTANCE.getAllData();
        ArrayList unavailableKeys = new ArrayList();
        for (ComponentKey componentKey : allData.keySet()) {
            if (!LauncherUtils3.isAppAvailable(componentKey)) {
                unavailableKeys.add(componentKey);
            }
        }
        for (int i = 0; i < unavailableKeys.size(); i++) {
            allData.remove((ComponentKey) unavailableKeys.get(i));
        }
        AppData[] appDataArr = allData.values().toArray(new AppData[0]);
        Arrays.sort(appDataArr, (lhs, rhs) -> compareByClickCount(lhs, rhs));
        return appDataArr;
    }

    /**
     * Reuses the list from getCachedApps when it has entries. When it is empty, the list is filled
     * from the stored positions and returned, and mergePredictions then changes it in place.
     */
    private static LinkedList<ComponentKey> getStoredPredictions(AppData[] appDataArr) {
        LinkedList<ComponentKey> cachedApps = com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().getCachedApps();
        if (cachedApps.size() == 0) {
            // A TreeMap keyed by position returns keys in ascending slot order; if two apps share
            // a position, the one seen later replaces the earlier one.
            TreeMap positionMap = new TreeMap();
            LinkedList newInstalls = new LinkedList();
            for (AppData appData : appDataArr) {
                Integer predictionPosition = appData.getPredictionPosition();
                // A null position or -1 means the app holds no slot; mergePredictions writes -1
                // when it drops a key.
                if (!(predictionPosition == null || predictionPosition.intValue() == -1)) {
                    positionMap.put(predictionPosition, appData.getComponentKey());
                    // Up to two new installs are taken from apps that hold a slot, in sorted-array
                    // order rather than slot order.
                    if (appData.isNewInstalled() && newInstalls.size() < 2) {
                        newInstalls.add(appData.getComponentKey());
                    }
                }
            }
            cachedApps.addAll(positionMap.values());
            if (newInstalls.size() > 0) {
                com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().loadClickedApps(newInstalls);
            }
        }
        return cachedApps;
    }

    @Override
    public final boolean needsUpdate(List<ComponentKey> list) {
        // Returns false when no launcher exists, since there is no container to read.
        if (MainApplication.getLauncher() == null) {
            return false;
        }
        AllAppsContainerView allAppsContainerView = MainApplication.getLauncher().allAppsContainer;
        boolean keysChanged = !LauncherUtils2.hasSameComponentKeys(new LinkedList(list), com.miui.home.launcher.allapps.PredictiveAppProvider.getInstance().getPredictedApps());
        String logTag = "PredictiveAppProvider";
        StringBuilder sb = new StringBuilder();
        sb.append(" is need update predict apps in drawer:");
        sb.append(keysChanged);
        Log.i(logTag, sb.toString());
        // Also true when the container shows no predicted apps, so an empty drawer row is refilled
        // even if the keys match.
        return keysChanged || allAppsContainerView.getPredictedApps().isEmpty();
    }

    @Override
    public final LinkedList<ComponentKey> getPredictions(ComponentKey componentKey) {
        // With the prediction switch off, an empty list is returned and no click is recorded.
        if (!DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
            return new LinkedList<>();
        }
        if (componentKey != null) {
            // A missing count is treated as 0, so an app's first click stores 1.
            Long clickCount = (Long) AppDataStorage.INSTANCE.getValue(componentKey, "click_count_from_drawer");
            if (clickCount == null) {
                clickCount = Long.valueOf(0);
            }
            AppDataStorage.INSTANCE.updateValue(componentKey, "click_count_from_drawer", Long.valueOf(clickCount.longValue() + 1));
        }
        // The click is counted before sorting, so it already affects this ranking.
        AppData[] sortedAppData = getSortedAppData();
        // Java evaluates arguments left to right, so the stored list is read or rebuilt before the
        // fresh list is built, and the fresh list is then merged into the stored one.
        return mergePredictions(getStoredPredictions(sortedAppData), buildPredictions(sortedAppData));
    }
}
