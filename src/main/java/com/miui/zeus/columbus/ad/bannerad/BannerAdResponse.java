package com.miui.zeus.columbus.ad.bannerad;

import com.miui.zeus.columbus.ad.enity.BannerAdInfo;
import com.miui.zeus.columbus.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to a banner request, laid out as for native ads:
 * {"code":0,"message":...,"adInfos":[...]}. A code other than 0 or unreadable JSON gives no response.
 */
public class BannerAdResponse {
    private static final String TAG = "BannerAdResponse";
    private final List<BannerAdInfo> mAdData = new ArrayList<>();

    public static BannerAdResponse deserialize(String content) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            BannerAdResponse response = new BannerAdResponse();
            JSONArray adInfos = json.optJSONArray("adInfos");
            if (adInfos != null) {
                for (int i = 0; i < adInfos.length(); i++) {
                    JSONObject item = adInfos.optJSONObject(i);
                    if (item != null) {
                        response.mAdData.add(new BannerAdInfo(item));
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
    public List<BannerAdInfo> getAdData() {
        return mAdData;
    }
}
