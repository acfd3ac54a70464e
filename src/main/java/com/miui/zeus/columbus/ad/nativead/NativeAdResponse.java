package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to a native request: {"code":0,"message":...,"adInfos":[...]}. A code
 * other than 0 or unreadable JSON gives no response, so the caller reports the server's error.
 */
public class NativeAdResponse {
    private static final String TAG = "NativeAdResponse";
    private final List<NativeAdInfo> mAdData = new ArrayList<>();

    public static NativeAdResponse deserialize(String content) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            NativeAdResponse response = new NativeAdResponse();
            JSONArray adInfos = json.optJSONArray("adInfos");
            if (adInfos != null) {
                for (int i = 0; i < adInfos.length(); i++) {
                    JSONObject item = adInfos.optJSONObject(i);
                    if (item != null) {
                        response.mAdData.add(new NativeAdInfo(item));
                    }
                }
            }
            return response;
        } catch (Exception e) {
            LogUtils.e(TAG, "deserialize", e);
            return null;
        }
    }

    /** Never null; empty when the server had no ad. */
    public List<NativeAdInfo> getAdData() {
        return mAdData;
    }
}
