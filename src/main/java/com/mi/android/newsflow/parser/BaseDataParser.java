/*
 * Turns a feed response into beans. parseList reads the shared "traceId" and the "docs" array,
 * then hands each doc's JSON text to a subclass's parseItem. The static helpers read one field
 * from a nested JSON string, and subclasses use them for the "extra" payload. A malformed response
 * is logged rather than thrown.
 */
package com.mi.android.newsflow.parser;

import android.text.TextUtils;
import android.util.Log;

import com.mi.android.newsflow.bean.NewsFlowBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDataParser<T extends NewsFlowBean> {

    /**
     * Never returns null. Empty input gives an empty list, and a JSON error keeps whatever beans
     * were parsed before it.
     */
    public final List<T> parseList(String responseString) {
        List<T> beans = new ArrayList<>();
        if (TextUtils.isEmpty(responseString)) {
            return beans;
        }
        try {
            JSONObject responseObject = new JSONObject(responseString);
            String traceId = responseObject.optString("traceId");
            // getJSONArray throws when "docs" is missing or is not an array, so that case ends in
            // the catch with an empty list.
            JSONArray docsJsonArray = responseObject.getJSONArray("docs");

            for (int i = 0, num = docsJsonArray.length(); i < num; i++) {
                // optString turns an object element into its JSON text, so parseItem receives a
                // string it can parse again.
                T bean = parseItem(traceId, docsJsonArray.optString(i));
                if (bean != null) {
                    beans.add(bean);
                }
            }
        } catch (JSONException e) {
            Log.e("BaseDataParser", e.getMessage());
        }
        return beans;
    }

    /**
     * Returning null drops the doc from the list instead of failing the whole parse.
     */
    abstract T parseItem(String traceId, String response);

    /**
     * Yields "" for empty input, a malformed payload or a missing key, so callers never see null
     * or an exception.
     */
    static String getStringField(String raw, String key) {
        if (TextUtils.isEmpty(raw) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(raw);
            return object.optString(key);
        } catch (JSONException e) {
            Log.e("BaseDataParser", e.getMessage());
            return "";
        }
    }

    /**
     * Same contract as getStringField, with 0 standing in for a missing or unreadable value.
     */
    static long getLongField(String raw, String key) {
        if (TextUtils.isEmpty(raw) || TextUtils.isEmpty(key)) {
            return 0;
        }
        try {
            JSONObject object = new JSONObject(raw);
            return object.optLong(key);
        } catch (JSONException e) {
            Log.e("BaseDataParser", e.getMessage());
            return 0;
        }
    }
}
