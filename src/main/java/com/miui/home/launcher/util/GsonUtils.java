/*
 * Shares one Gson instance to turn objects into JSON and to parse JSON from a string or a Reader;
 * each method returns null if that instance is null.
 */
package com.miui.home.launcher.util;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

public final class GsonUtils {
    private static Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson != null ? gson.toJson(obj) : null;
    }

    public static <T> T fromJson(Reader reader, Class<T> clazz) {
        if (gson != null) {
            return gson.fromJson(reader, clazz);
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (gson != null) {
            return gson.fromJson(json, clazz);
        }
        return null;
    }

    /**
     * Takes a Type so that generic targets, such as a parameterized list, can be parsed, which a
     * Class argument cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        if (gson != null) {
            return gson.fromJson(json, type);
        }
        return null;
    }
}
