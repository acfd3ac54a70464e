/*
 * Reads and writes one private SharedPreferences file of cab settings. Every getter returns an
 * empty string for a missing key, except getProductType, which defaults to "mini". Home and
 * company keys join a prefix with "home" or "school". FavoriteAddressListFragment writes these
 * same keys directly, so a key renamed here must be renamed there too.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored cab settings: the home and company ("school") destinations (picked name, address and
 * coordinates), the product type and the cab account's login token.
 */
public final class CabPreference {
    private static final String PREFS_NAME = "com.mi.android.global.cab";

    private CabPreference() {
    }

    /**
     * Goes through the application context, so an activity and the application both reach the same
     * file.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives an empty string rather than null when the key is absent, which is why callers test
     * with TextUtils.isEmpty.
     */
    private static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static String getLoginToken(Context context) {
        return getString(context, "login_token");
    }

    public static void setLoginToken(Context context, String token) {
        // apply() makes the token readable in this process at once and writes it to disk in the
        // background.
        getSharedPreferences(context).edit().putString("login_token", token).apply();
    }

    public static String getPickedWordHome(Context context) {
        return getString(context, "pick_word_home");
    }

    public static String getHomeAddress(Context context) {
        return getString(context, "address_home");
    }

    public static String getHomeLatitude(Context context) {
        return getString(context, "latitude_home");
    }

    public static String getHomeLongitude(Context context) {
        return getString(context, "longitude_home");
    }

    public static String getPickedWordSchool(Context context) {
        return getString(context, "pick_word_school");
    }

    public static String getSchoolAddress(Context context) {
        return getString(context, "address_school");
    }

    public static String getSchoolLatitude(Context context) {
        return getString(context, "latitude_school");
    }

    public static String getSchoolLongitude(Context context) {
        return getString(context, "longitude_school");
    }

    /**
     * The ride category of a cab type; "mini" until another is chosen.
     */
    public static String getProductType(Context context, String cabType) {
        // The key depends on the cab type: cabType "key_ola_trip" reads
        // "product_type_key_ola_trip".
        return getSharedPreferences(context).getString("product_type_" + cabType, "mini");
    }
}
