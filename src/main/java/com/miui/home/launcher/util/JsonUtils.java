/*
 * Reads a string field from a JSONObject, logging and returning "" when the field is missing or
 * the read throws.
 */
package com.miui.home.launcher.util;

import android.util.Log;

import org.json.JSONObject;

public final class JsonUtils {
    public static String getJsonString(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getString(name);
        } catch (Exception e) {
            Log.w("JsonUtils", e.getMessage(), e);
        }
        return "";
    }
}
