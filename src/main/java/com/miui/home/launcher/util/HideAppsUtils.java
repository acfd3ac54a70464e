/*
 * Keeps the hidden-apps feature's state in DefaultPrefManager preferences: the on/off switch, the
 * fingerprint option, the lock password, the stored set of hidden component keys and a guide
 * counter for the drawer. It also holds small UI helpers for vibration, shaking a view and
 * building explicit intents. shouldShowGuideInDrawer and updateHideAppsGuide move the guide
 * counter from 0 to 1 to 2 to 3, and the step to 2 waits until a saved show time is more than
 * three days old. Hidden apps are stored as ComponentKey strings; getHiddenItems reads them back
 * to set each AppInfo's hidden and checked flags, and removeHiddenItems drops flagged items from a
 * list.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.mi.android.globallauncher.commonlib.util.DateUtils;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HideAppsUtils {
    public static void updateHideAppsGuide() {
        // The counter reads 0 until it is first written; at 3, and while hidden apps are off, this
        // method changes nothing.
        int hideAppsGuideState = DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0);
        if (!isHideAppsEnabled() || hideAppsGuideState == 3) {
            return;
        }
        // From 0 the counter only moves to 1 here; shouldShowGuideInDrawer makes the same move and
        // also returns true.
        if (hideAppsGuideState == 0) {
            markGuideShownOnce();
            return;
        }
        if (hideAppsGuideState == 1) {
            // The first update at state 1 stamps the show time, so the three-day wait counts from
            // that moment.
            if (DefaultPrefManager.sInstance.getHideAppsGuideShowTime() == 0) {
                DefaultPrefManager.sInstance.setHideAppsGuideShowTime(System.currentTimeMillis());
            }
            if (isGuideShowTimeExpired()) {
                markGuideShownTwice();
            }
        } else {
            // State 2 moves to done only while the stored show time is 0.
            if (hideAppsGuideState == 2 && DefaultPrefManager.sInstance.getHideAppsGuideShowTime() == 0) {
                markGuideDone();
            }
        }
    }

    public static boolean shouldShowGuideInDrawer() {
        int hideAppsGuideState = DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0);
        if (!isHideAppsEnabled() || hideAppsGuideState > 0) {
            return false;
        }
        // Returns true only while the counter is 0, and moves it to 1 before returning, so one
        // reset allows one true result.
        if (hideAppsGuideState == 0) {
            markGuideShownOnce();
            return true;
        }
        return false;
    }

    private static void markGuideShownOnce() {
        DefaultPrefManager.sInstance.putIntWithCommit("hide_apps_need_to_show_guide_in_drawer", 1);
    }

    private static void markGuideShownTwice() {
        DefaultPrefManager.sInstance.putIntWithCommit("hide_apps_need_to_show_guide_in_drawer", 2);
    }

    public static void markGuideDone() {
        DefaultPrefManager.sInstance.putIntWithCommit("hide_apps_need_to_show_guide_in_drawer", 3);
    }

    public static boolean isGuideShowTimeExpired() {
        long showTime = DefaultPrefManager.sInstance.getHideAppsGuideShowTime();
        // A show time that is unset or in the future never counts as expired; otherwise a gap of
        // more than 3 days by DateUtils.daysBetween does.
        if (showTime != 0 && showTime < System.currentTimeMillis()) {
            return Math.abs(DateUtils.daysBetween(showTime, System.currentTimeMillis())) > 3;
        }
        return false;
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // A single 200 ms pulse, skipped on devices without a vibrator.
            vibrator.vibrate(200);
        }
    }

    public static Intent createComponentIntent(String pkgName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, className));
        return intent;
    }

    public static void setFingerprintLockEnabled(boolean enabled) {
        // Stored as 2 for on and 1 for off; 0 means never set, which reads as off here but counts
        // as enabled in migrateHideAppsSwitch.
        int fingerState = enabled ? 2 : 1;
        DefaultPrefManager.sInstance.putIntWithCommit("hideapps_lock_use_fingerprint_state", fingerState);
    }

    public static boolean isFingerprintLockEnabled() {
        return DefaultPrefManager.sInstance.getInt("hideapps_lock_use_fingerprint_state", 0) == 2;
    }

    public static void shakeView(View view) {
        // The three translations chain by their start offsets, in pixels: left to -30 over 50 ms,
        // across to +30 over 100 ms, then back to 0 over 50 ms, 200 ms per pass.
        TranslateAnimation shake1 = new TranslateAnimation(0, -30, 0, 0);
        shake1.setStartOffset(0);
        shake1.setDuration(50);
        shake1.setInterpolator(new DecelerateInterpolator());

        TranslateAnimation shake2 = new TranslateAnimation(-30, 30, 0, 0);
        shake2.setStartOffset(50);
        shake2.setDuration(100);
        shake2.setInterpolator(new AccelerateDecelerateInterpolator());

        TranslateAnimation shake3 = new TranslateAnimation(30, 0, 0, 0);
        shake3.setStartOffset(150);
        shake3.setDuration(50);
        shake3.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setRepeatCount(2);
        animationSet.setRepeatMode(Animation.REVERSE);

        animationSet.addAnimation(shake1);
        animationSet.addAnimation(shake2);
        animationSet.addAnimation(shake3);

        view.startAnimation(animationSet);
    }

    /**
     * Forgets the lock state kept with the hidden apps: the first-run hint and its show time, so
     * turning hidden apps on again starts from the beginning.
     */
    public static void clearLockState() {
        DefaultPrefManager.sInstance.putIntWithCommit("hide_apps_need_to_show_guide_in_drawer", 0);
        DefaultPrefManager.sInstance.setHideAppsGuideShowTime(0L);
    }

    /**
     * False both for an unset password and for an empty string.
     */
    public static boolean hasLockPassword() {
        return !TextUtils.isEmpty(getLockPassword());
    }

    /**
     * Get the lock password.
     */
    public static String getLockPassword() {
        return DefaultPrefManager.sInstance.getString("hide_apps_lock_password", null);
    }

    public static void setLockPassword(String password) {
        DefaultPrefManager.sInstance.putString("hide_apps_lock_password", password);
    }

    public static boolean isHideAppsEnabled() {
        // Runs the migration on every read, so the stored switch exists before the default of true
        // could apply.
        migrateHideAppsSwitch();
        return DefaultPrefManager.sInstance.getBoolean("hide_apps_switch", true);
    }

    public static void setHideAppsEnabled(boolean enabled) {
        DefaultPrefManager.sInstance.putBoolean("hide_apps_switch", enabled);
    }

    private static void migrateHideAppsSwitch() {
        if (!DefaultPrefManager.sInstance.containKey("hide_apps_switch")) {
            // Only a fingerprint state of exactly 1 maps to disabled; the result is written, so
            // this runs only while the key is absent.
            boolean enabled = DefaultPrefManager.sInstance.getInt("hideapps_lock_use_fingerprint_state", 0) != 1;
            setHideAppsEnabled(enabled);
        }
    }

    public static void saveHiddenApps(List<ComponentKey> hiddenItems) {
        // The set drops keys whose strings are equal, and the commit replaces the whole stored
        // set.
        Set<String> strings = new HashSet<>();
        for (ComponentKey hiddenItem : hiddenItems) {
            strings.add(hiddenItem.toString());
        }
        DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", strings);
    }

    public static Set<String> getHiddenAppStrings() {
        return DefaultPrefManager.sInstance.getStringSet("hide_apps", new HashSet<>());
    }

    /**
     * Get all the hidden apps' component keys.
     */
    public static Set<ComponentKey> getHiddenComponentKeys() {
        Set<ComponentKey> hiddenApps = new HashSet<>();

        // Iterates a copy of the stored set and parses each string back into a ComponentKey
        // against the application instance.
        for (String key : new HashSet<>(getHiddenAppStrings())) {
            hiddenApps.add(new ComponentKey(MainApplication.getInstance(), key));
        }
        return hiddenApps;
    }

    public static boolean isAppHidden(ComponentKey key) {
        // Compares toString forms, so they must match the strings that saveHiddenApps stored.
        return getHiddenAppStrings().contains(key.toString());
    }

    public static void removeHiddenItems(List<AppInfo> hiddenItems) {
        // Walks a copy, so removing items from the original list does not disturb the loop.
        for (AppInfo item : new ArrayList<>(hiddenItems)) {
            if (item.hidden) {
                hiddenItems.remove(item);
            }
        }
    }

    public static List<AppInfo> getHiddenItems(List<AppInfo> apps) {
        List<AppInfo> hiddenItems = new ArrayList<>();

        // Reads the stored set once per item and updates the passed AppInfo objects in place; the
        // returned list is new.
        for (AppInfo item : new ArrayList<>(apps)) {
            // The hidden flag, and the app's check in the hide picker, follow the stored list.
            item.hidden = isAppHidden(item.getComponentKey());
            item.setChecked(item.hidden);
            if (item.hidden) {
                hiddenItems.add(item);
            }
        }
        return hiddenItems;
    }
}
