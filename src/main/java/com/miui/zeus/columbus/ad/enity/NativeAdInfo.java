/*
 * Holds one ad record parsed from a server JSON object. The constructor reads every field once
 * with the lenient opt* readers, and the getters return those values unchanged afterwards. Nested
 * arrays become non-null lists: dspWeight entries turn into DspWeightConfig pairs, and the two
 * monitor-URL arrays become string lists with blank entries dropped. hasExpired compares the
 * stored expiry with the clock each time it is called.
 */
package com.miui.zeus.columbus.ad.enity;

import android.text.TextUtils;

import com.miui.zeus.columbus.common.DspWeightConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the ad server describes it. Keys missing from the server's JSON read as empty, 0 or
 * null. An expireTime of 0 means the ad does not expire.
 */
public class NativeAdInfo implements IAdInfoEntity {
    private long mId;
    private String mAdTitle;
    private String mAdBody;
    private String mAdBrand;
    private String mAdCallToAction;
    private String mAdCoverImageUrl;
    private String mAdIconUrl;
    private double mAdStarRating;
    private long mExpireTime;
    private String mDownloadPackageName;
    private String mSponsored;
    private String mAdPassBack;
    private int mWeight;
    private List<DspWeightConfig> mDspWeight;
    private String mDspBrand;
    private String mDspName;
    private List<String> mViewMonitorUrls;
    private List<String> mClickMonitorUrls;
    private String mCustomActionUrl;
    private int mTargetType;
    private JSONObject mAdJumpControl;

    /**
     * Takes one element of the server's adInfos array. No key is required, and each missing key
     * falls back to its reader's default.
     */
    public NativeAdInfo(JSONObject json) {
        mId = json.optLong("id");
        mAdTitle = json.optString("title");
        mAdBody = json.optString("body");
        mAdBrand = json.optString("brand");
        mAdCallToAction = json.optString("callToAction");
        // The two image URLs and dspBrand use a null fallback, so an absent value shows as null
        // here, while a missing text field such as title reads as "".
        mAdCoverImageUrl = json.optString("coverImageUrl", null);
        mAdIconUrl = json.optString("iconUrl", null);
        mAdStarRating = json.optDouble("starRating", 0);
        mExpireTime = json.optLong("expireTime");
        mDownloadPackageName = json.optString("downloadPackageName");
        mSponsored = json.optString("sponsored");
        mAdPassBack = json.optString("passback");
        mWeight = json.optInt("weight");
        // Always a list, and empty when the key is missing, so callers can iterate without a null
        // check. Entries that are not JSON objects are skipped, and a kept entry missing dsp or
        // weight gets "" or 0.
        mDspWeight = new ArrayList<>();
        JSONArray dspWeight = json.optJSONArray("dspWeight");
        if (dspWeight != null) {
            for (int i = 0; i < dspWeight.length(); i++) {
                JSONObject item = dspWeight.optJSONObject(i);
                if (item != null) {
                    mDspWeight.add(new DspWeightConfig(item.optString("dsp"), item.optInt("weight")));
                }
            }
        }
        mDspBrand = json.optString("dspBrand", null);
        mDspName = json.optString("dspName");
        // Neither monitor list is ever null; toList decides which entries are kept.
        mViewMonitorUrls = toList(json.optJSONArray("viewMonitorUrls"));
        mClickMonitorUrls = toList(json.optJSONArray("clickMonitorUrls"));
        mCustomActionUrl = json.optString("customActionUrl");
        mTargetType = json.optInt("targetType");
        // Unlike the lists, this stays null when the key is absent or is not an object.
        mAdJumpControl = json.optJSONObject("adJumpControl");
    }

    /**
     * Copies a JSON array into strings, dropping empty entries and accepting a null array:
     * ["u1","","u2"] gives [u1, u2], and null gives an empty list.
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public long getId() {
        return mId;
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    public String getAdBody() {
        return mAdBody;
    }

    public String getAdBrand() {
        return mAdBrand;
    }

    public String getAdCallToAction() {
        return mAdCallToAction;
    }

    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    public double getAdStarRating() {
        return mAdStarRating;
    }

    /**
     * The stored value is read as epoch milliseconds and checked against the wall clock on each
     * call, so the result can change from false to true during the object's life.
     */
    public boolean hasExpired() {
        return mExpireTime > 0 && System.currentTimeMillis() > mExpireTime;
    }

    /** An ad that names a package to download is an app-install ad. */
    public boolean isDownLoadApp() {
        return !TextUtils.isEmpty(mDownloadPackageName);
    }

    public String getDownloadPackageName() {
        return mDownloadPackageName;
    }

    public String getSponsored() {
        return mSponsored;
    }

    public String getAdPassBack() {
        return mAdPassBack;
    }

    public int getWeight() {
        return mWeight;
    }

    /**
     * Returns the held list itself, so a change one caller makes is seen by every later caller.
     */
    public List<DspWeightConfig> getDspWeight() {
        return mDspWeight;
    }

    public String getDspBrand() {
        return mDspBrand;
    }

    public String getDspName() {
        return mDspName;
    }

    public List<String> getViewMonitorUrls() {
        return mViewMonitorUrls;
    }

    public List<String> getClickMonitorUrls() {
        return mClickMonitorUrls;
    }

    public String getCustomActionUrl() {
        return mCustomActionUrl;
    }

    public int getTargetType() {
        return mTargetType;
    }

    public JSONObject getAdJumpControl() {
        return mAdJumpControl;
    }
}
