/*
 * Reads the device's security figures (optimization score, garbage size and virus status) from
 * secure settings and a content provider call, and opens the garbage cleanup screen. One shared
 * instance, created lazily with double-checked locking, holds the application context and the card
 * state field that SecurityCenterCardView.fetchData writes and its click handler reads.
 * Constructing it stores a scan time when none is saved, which starts the two-day window that
 * fetchData measures.
 */
package com.mi.android.pocolauncher.assistant.cards.securitycenter.status;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import miui.provider.ExtraSettings;
import miui.text.ExtraTextUtils;

public class SecurityStatus {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile SecurityStatus instance;
    public static final Long GARBAGE_THRESHOLD = 100L;
    public Context appContext;
    /**
     * Last card state chosen by fetchData: 0, 1, 2 or 4. It starts at 0.
     */
    public int state;

    private SecurityStatus(Context context) {
        this.state = 0;
        // getApplicationContext ties the long-lived singleton to the application rather than to
        // the caller's context.
        this.appContext = context.getApplicationContext();
        if (SharedPrefs.getLong("sc_time", 0L) == 0) {
            saveScanTime();
        }
    }

    /**
     * The first caller's context creates the instance, and later contexts are ignored.
     */
    public static SecurityStatus getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurityStatus.class) {
                if (instance == null) {
                    instance = new SecurityStatus(context);
                }
            }
        }
        return instance;
    }

    public static void saveScanTime() {
        SharedPrefs.putLong("sc_time", System.currentTimeMillis());
    }

    public static long getGarbageSize(Context context) {
        try {
            // Integer division truncates: a stored 204,800,000 gives 200, which is above
            // GARBAGE_THRESHOLD of 100. Any exception gives 0, below the threshold.
            long garbageSize = ExtraSettings.Secure.getInt(context.getContentResolver(), "key_garbage_danger_in_size", 0) / 1024000L;
            "getGarbage: ".concat(String.valueOf(garbageSize));
            return garbageSize;
        } catch (Exception unused) {
            return 0L;
        }
    }

    public static String getGarbageSizeText(Context context) {
        // Formats the same raw setting without dividing, and unlike getGarbageSize it has no catch
        // around the read.
        return ExtraTextUtils.formatShortFileSize(context, ExtraSettings.Secure.getInt(context.getContentResolver(), "key_garbage_danger_in_size", 0));
    }

    public static int getOptimizationScore(Context context) {
        try {
            // The setting has no default here. When it is missing, the score is 100, which stays
            // above the card's cutoff of 75.
            int score = ExtraSettings.Secure.getInt(context.getContentResolver(), "key_score_in_security");
            "getOptimitationScore: ".concat(String.valueOf(score));
            return score;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 100;
        }
    }

    public static boolean hasVirus(Context context) {
        boolean noVirus = true;
        try {
            // Calls the provider's callPreference method with GET for key_pay_safety_status,
            // default 0.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("key", "key_pay_safety_status");
            bundle.putInt("default", 0);
            Bundle call = context.getContentResolver().call(Uri.parse("content://com.miui.securitycenter.remoteprovider"), "callPreference", "GET", bundle);
            "hasVirus: extras = ".concat(String.valueOf(call));
            // noVirus means clean. A null reply or a status of 0 is clean, and any exception leaves noVirus
            // true, so failures report no virus.
            noVirus = call == null || call.getInt("key_pay_safety_status", 0) == 0;
            new StringBuilder("hasVirus: ").append(!noVirus);
        } catch (Exception unused) {
        }
        return !noVirus;
    }

    public static void openGarbageCleanup(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.GARBAGE_CLEANUP");
            intent.putExtra("enter_homepage_way", "poco_vault");
            // The new-task flag lets a non-Activity context start the screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageUtils.startActivitySafely(context, intent);
        }
    }
}
