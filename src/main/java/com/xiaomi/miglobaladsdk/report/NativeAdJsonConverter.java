/*
 * Turns native ads into a JSON array string with one object per ad, holding its title, subtitle,
 * star rating, call to action, body, icon URL and a cover image list. Empty text fields are
 * omitted, and ads that are null or fail to convert are skipped.
 */
package com.xiaomi.miglobaladsdk.report;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonConverter {

    /**
     * A null or empty list gives "[]", so callers always receive JSON array text.
     */
    public static String toJsonArray(List<INativeAd> nativeAdList) {
        JSONArray jsonArray = new JSONArray();
        if (nativeAdList != null && !nativeAdList.isEmpty()) {
            for (INativeAd nativeAd : nativeAdList) {
                JSONObject json = toJsonObject(nativeAd);
                if (json != null) {
                    jsonArray.put(json);
                }
            }
            return jsonArray.toString();
        }

        return jsonArray.toString();
    }

    /**
     * Returns null for a null ad or after a caught JSONException, which makes toJsonArray skip
     * that ad.
     */
    private static JSONObject toJsonObject(INativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            putLongField(json, "id", null);
            putLongField(json, "selected", null);
            putStringField(json, "title", nativeAd.getAdTitle());
            putStringField(json, "subtitle", nativeAd.getAdSocialContext());
            // Written directly rather than through a helper, so rating is present even when every
            // text field is absent.
            json.put("rating", nativeAd.getAdStarRating());
            putStringField(json, "advertiser", "");
            putStringField(json, "action", nativeAd.getAdCallToAction());
            putStringField(json, "body", nativeAd.getAdBody());
            putStringField(json, "iconImg", nativeAd.getAdIconUrl());

            // imageUrl is always an array: one element holding the cover URL, or empty when there
            // is none.
            JSONArray imageUrl = new JSONArray();
            String cover = nativeAd.getAdCoverImageUrl();
            if (!TextUtils.isEmpty(cover)) {
                imageUrl.put(cover);
            }
            json.put("imageUrl", imageUrl);

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void putLongField(JSONObject json, String key, Long value) {
        if (json == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the key out instead of writing an empty string, and logs put failures rather than
     * passing them on.
     */
    private static void putStringField(JSONObject json, String key, String value) {
        if (json == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
