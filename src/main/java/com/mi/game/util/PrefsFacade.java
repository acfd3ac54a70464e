/*
 * Static shortcuts that forward every call to the shared PrefsStore.instance, which must be
 * assigned before the first call or each method throws NullPointerException.
 */
package com.mi.game.util;

public final class PrefsFacade {

    public static void putBoolean(String key, boolean val){
        PrefsStore.instance.putBoolean(key, val);
    }

    public static String getString(String key, String defVal){
        return PrefsStore.instance.getString(key, defVal);
    }

    public static void putString(String key, String val){
        PrefsStore.instance.putString(key, val);
    }

    public static void putLong(String key, long val){
        PrefsStore.instance.putLong(key, val);
    }

    public static long getLong(String key, long defVal){
        return PrefsStore.instance.getLong(key, defVal);
    }

}
