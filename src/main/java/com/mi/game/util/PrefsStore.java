/*
 * Wraps the private "cmgame_sdk" SharedPreferences file with typed reads and writes.
 */
package com.mi.game.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {

    private SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("cmgame_sdk", Context.MODE_PRIVATE);
    }

    public final long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final void putString(String key, String value) {
        // Each write uses its own editor and apply(), which updates memory at once and saves to
        // disk in the background, so several puts in a row are separate commits.
        prefs.edit().putString(key, value).apply();
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Shared instance that PrefsFacade reads; this class never assigns it, so it stays null until
     * set from outside.
     */
    public static PrefsStore instance;
}
