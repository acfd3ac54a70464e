/*
 * Keeps category settings in a private SharedPreferences file named after the app's package plus
 * "_category". Reads and writes go through synchronized methods. Writes use commit, so each put
 * blocks until the value is stored.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.globallauncher.commonlib.SystemUtil;

public final class CategoryPreferences {
    private SharedPreferences prefs;

    CategoryPreferences(Context context) {
        this.prefs = SystemUtil.getNormalBaseContext().getSharedPreferences(context.getPackageName() + "_category", Context.MODE_PRIVATE);
    }

    final synchronized void putString(String key, String value) {
        // commit writes synchronously, and its success result is dropped.
        this.prefs.edit().putString(key, value).commit();
    }

    final synchronized String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public final synchronized void putBoolean(String s, boolean b) {
        this.prefs.edit().putBoolean(s, b).commit();
    }

    /**
     * A missing key reads as false.
     */
    public final synchronized boolean getBoolean(String s) {
        return this.prefs.getBoolean(s, false);
    }

    /**
     * An empty string means no value has been stored.
     */
    public final String getAllCategoryKey() {
        return getString("cate_key_all_category", "");
    }

    public final void putCategoryVersion(int id, String ver) {
        // The key is the prefix plus the id; for example, id 7 gives "cate_ver_app_cate_7".
        putString("cate_ver_app_cate_" + String.valueOf(id), ver);
    }
}
