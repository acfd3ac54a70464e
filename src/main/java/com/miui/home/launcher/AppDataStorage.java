/*
 * Keeps one AppData per component and user in a process-wide enum singleton. The records live in a
 * concurrent map backed by a SharedPreferences file whose name is the package name plus a suffix.
 * The constructor loads every stored entry. put and updateValue change the map and then call
 * commitToDisk, which rewrites every entry as JSON but, unless forced, at most once an hour, so
 * recent changes may exist only in memory. onAppsChanged deletes the data of removed packages at
 * once, unhides them and notifies listeners. Storage keys have the form package/class/user serial
 * number.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.GsonUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.storage.SharePrefencesStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum AppDataStorage {
    INSTANCE;
    public static final String SP_NAME_SUFFIX = "_application_preferences";
    private final static String TAG = AppDataStorage.class.getSimpleName();
    /**
     * A concurrent map lets onAppsChanged remove keys while it iterates over keySet without a
     * ConcurrentModificationException.
     */
    private Map<ComponentKey, AppData> mLocalMap = new ConcurrentHashMap<>();
    private SharePrefencesStorage mSharePrefencesStorage;
    /**
     * elapsedRealtime of the last full write; 0 means nothing has been written yet in this
     * process.
     */
    private long mLastApplyTime;
    /**
     * Created on the first add; null means no listeners.
     */
    private List<AppDataChangedListener> mAppDataChangeds;

    /**
     * MainApplication's instance must exist when the enum is first used, because its package name
     * is read here. The storage mode is set to APPLY before loading, so later writes are queued
     * asynchronously.
     */
    AppDataStorage() {
        String keyStorageName = String.format("%s%s", MainApplication.getInstance().getPackageName(),
                SP_NAME_SUFFIX);
        mSharePrefencesStorage = new SharePrefencesStorage(keyStorageName);
        mSharePrefencesStorage.mStorageMode = SharePrefencesStorage.StoageMode.APPLY;
        loadFromDisk();
    }

    public final void addAppDataChangedListener(AppDataChangedListener listener) {
        if (mAppDataChangeds == null) {
            mAppDataChangeds = new ArrayList<>();
        }
        // Duplicates are kept, so a listener added twice is called twice on each change.
        mAppDataChangeds.add(listener);
    }

    public final void removeAppDataChangedListener(AppDataChangedListener listener) {
        if (mAppDataChangeds != null) {
            mAppDataChangeds.remove(listener);
        }
    }

    private void notifyAppDataChanged() {
        if (mAppDataChangeds != null) {
            for (AppDataChangedListener listener : mAppDataChangeds) {
                listener.onAppDataChanged();
            }
        }
    }

    /**
     * For every package that was removed, it is unhidden when a lock password is set.
     * Its data for that user is then deleted. Listeners are notified even when itemChanges is
     * null.
     */
    public final void onAppsChanged(ArrayList<ShortcutHandler.ItemChange> itemChanges) {
        if (itemChanges != null) {
            for (ShortcutHandler.ItemChange itemChange : itemChanges) {
                if (itemChange.removed) {
                    if (HideAppsUtils.isHideAppsEnabled() && HideAppsUtils.hasLockPassword()) {
                        Set<String> hiddenList = new HashSet<>(HideAppsUtils.getHiddenAppStrings());
                        // The old size shows whether any entry was removed, so the hidden set is
                        // written back only when it changed.
                        int oldSize = hiddenList.size();
                        Iterator<String> iterator = hiddenList.iterator();
                        while (iterator.hasNext()) {
                            String cns = iterator.next();
                            // Matches hidden entries by package name and user, so every component
                            // of the package is unhidden for that user.
                            ComponentKey hiddenKey = new ComponentKey(MainApplication.getInstance(), cns);
                            if (hiddenKey.componentName.getPackageName().equals(itemChange.packageName)
                                    && itemChange.user.equals(hiddenKey.user)) {
                                iterator.remove();
                            }
                        }
                        if (oldSize != hiddenList.size()) {
                            // Written with commit, so the shrunken hidden set is on disk before
                            // the loop goes on.
                            DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", hiddenList);
                        }
                    }
                    for (ComponentKey ck : mLocalMap.keySet()) {
                        if (ck.user.equals(itemChange.user) && ck.componentName.getPackageName().equals(itemChange.packageName)) {
                            mLocalMap.remove(ck);
                            Log.d("PredictiveAppProvider", "mLocalMap.remove ck = " + ck);
                            String storageKey = toStorageKey(ck);
                            // Removed records are deleted from storage and committed right away,
                            // without the hourly limit of commitToDisk.
                            SharedPreferences.Editor editor = mSharePrefencesStorage.mSharedPreferences.edit();
                            mSharePrefencesStorage.mSharedPreferences.getString(storageKey, "");
                            editor.remove(storageKey);
                            editor.commit();
                        }
                    }
                }
            }
        }
        notifyAppDataChanged();
    }

    public final void put(ComponentKey ck, AppData appData) {
        mLocalMap.put(ck, appData);
        // The map changes at once, but the disk write may be held back by the hourly limit.
        commitToDisk(false);
    }

    public final AppData get(ComponentKey compomentKey) {
        return mLocalMap.get(compomentKey);
    }

    public final HashMap<ComponentKey, AppData> getAllData() {
        // Returns a copy, so callers can iterate or change it without touching the live map.
        return new HashMap<>(mLocalMap);
    }

    @SuppressWarnings("unchecked")
    public final <T> T getValue(ComponentKey ck, String key) {
        return getValue(ck, key, null);
    }

    @SuppressWarnings("unchecked")
    public final <T> T getValue(ComponentKey ck, String key, T defValue) {
        AppData appData = mLocalMap.get(ck);
        if (appData == null) {
            return defValue;
        }
        T value = defValue;
        switch (key) {
            case "click_count_from_drawer":
                value = (T) appData.getClickCountFromDrawer();
                break;
            case "app_new_installation":
                value = (T) appData.isNewInstalled();
                break;
            case "icon_color_type":
                value = (T) appData.getIconColorType();
                break;
            case "prediction_position":
                value = (T) appData.getPredictionPosition();
                break;
            default:
                break;
        }
        return value;
    }

    public final <T> void updateValue(ComponentKey ck, String key, T value) {
        AppData appData = mLocalMap.get(ck);
        // A record is created even for an unknown key, and it is then written by commitToDisk.
        if (appData == null) {
            appData = new AppData(ck);
            mLocalMap.put(ck, appData);
        }
        switch (key) {
            case "click_count_from_drawer":
                // value must match the key's type: Long, Boolean or Integer. It must not be null
                // for the click count and new-install keys, because those are unboxed.
                appData.setClickCountFromDrawer((Long) value);
                break;
            case "app_new_installation":
                appData.setNewInstalled((Boolean) value);
                break;
            case "icon_color_type":
                appData.setIconColorType((Integer) value);
                break;
            case "prediction_position":
                appData.setPredictionPosition((Integer) value);
                break;
            default:
                break;
        }
        commitToDisk(false);
    }

    public final void commitToDisk(boolean force) {
        // without force, write at most once per hour (the first write is never held back)
        if (!force && mLastApplyTime != 0 && SystemClock.elapsedRealtime() - mLastApplyTime < 3600000) {

            return;
        }
        // Only entries still in the map are written; keys removed from the map stay in storage
        // unless onAppsChanged deletes them.
        for (Map.Entry<ComponentKey, AppData> entry : mLocalMap.entrySet()) {
            String key = toStorageKey(entry.getKey());
            String value = appDataToJson(entry.getValue());
            SharedPreferences.Editor editor = mSharePrefencesStorage.mSharedPreferences.edit();
            editor.putString(key, value);
            if (mSharePrefencesStorage.mStorageMode == SharePrefencesStorage.StoageMode.COMMIT) {
                editor.commit();
            } else if (mSharePrefencesStorage.mStorageMode == SharePrefencesStorage.StoageMode.APPLY) {
                editor.apply();
            }
        }
        // Set after the loop, so the next unforced write within an hour of this moment is skipped.
        mLastApplyTime = SystemClock.elapsedRealtime();
    }

    private static AppData jsonToAppData(String json) {
        // Empty text or a parse error gives null, and loadFromDisk skips that entry.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AppData appData = null;
        try {
            appData = GsonUtils.fromJson(json, AppData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appData;
    }

    private static String appDataToJson(AppData appData) {
        if (appData == null) {
            // A null record is stored as empty text, which jsonToAppData reads back as null.
            return "";
        }
        String json = "";
        try {
            json = GsonUtils.toJson(appData);
        } catch (Exception e) {
            Log.e(TAG, "appDataToJson: ", e);
        }
        return json;
    }

    private static String toStorageKey(ComponentKey ck) {
        UserManager manager = (UserManager) MainApplication.getInstance().getSystemService(Context.USER_SERVICE);
        long serialNumber = manager.getSerialNumberForUser(ck.user);
        // For example, package pkg, class pkg.Main and user serial number 0 give the key
        // pkg/pkg.Main/0. loadFromDisk splits on the same slashes.
        return String.format("%s%s%s%s%s", ck.componentName.getPackageName(), "/",
                ck.componentName.getClassName(), "/", serialNumber);
    }

    private void loadFromDisk() {
        for (Map.Entry<String, ?> entry : mSharePrefencesStorage.mSharedPreferences.getAll().entrySet()) {
            ComponentKey ck = null;
            String[] ckInfo = entry.getKey().split("/");
            // Keys that do not split into exactly three parts are skipped; the third part must be
            // a decimal number, because Long.valueOf parses it.
            if (ckInfo != null && ckInfo.length == 3) {
                UserManager manager = (UserManager) MainApplication.getInstance().getSystemService(Context.USER_SERVICE);
                UserHandle userHandle = manager.getUserForSerialNumber(Long.valueOf(ckInfo[2]));
                ComponentName cn = new ComponentName(ckInfo[0], ckInfo[1]);
                ck = new ComponentKey(cn, userHandle);
            }
            // Every value in this file is expected to be a JSON string written by commitToDisk.
            AppData appData = jsonToAppData((String) entry.getValue());
            if (ck != null && appData != null) {
                ComponentName componentName = appData.getComponentKey().componentName;
                // use the key read from storage when the saved component name is incomplete
                if (componentName == null || TextUtils.isEmpty(componentName.getPackageName()) ||
                        TextUtils.isEmpty(componentName.getClassName())) {
                    appData.setComponentKey(ck);
                }
                mLocalMap.put(ck, appData);
            }
        }
    }

    /**
     * Each call goes through updateValue with 0. On the same day this sets today's slot to 0 and
     * stores 0, and each call also calls commitToDisk without force, so the hourly limit can hold
     * the write back.
     */
    public final void clearAllClickCount() {
        for (ComponentKey ck : mLocalMap.keySet()) {
            updateValue(ck, "click_count_from_drawer", 0L);
        }
    }

    public interface AppDataChangedListener {
        void onAppDataChanged();
    }


}
