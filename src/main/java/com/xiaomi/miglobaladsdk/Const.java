/*
 * Collects the SDK's shared constants: time spans in milliseconds, default values, request and
 * response key strings, one-element config type arrays, the ad type enum and cache lifetimes per
 * source. The primitive and String fields are compile-time constants, so any code using them gets
 * the value copied in and must be recompiled after a change.
 */
package com.xiaomi.miglobaladsdk;

public final class Const {

    public static final int VERSION = 120300;

    public static final String TAG = "MIADSDK";

    public static final long ONE_SECOND = 1000L;

    /**
     * This is computed in long arithmetic: 60 × 1000 = 60,000 ms, and ONE_HOUR below is 60 ×
     * 60,000 = 3,600,000 ms.
     */
    public static final long ONE_MINUTE = 60 * ONE_SECOND;

    public static final long ONE_HOUR = 60 * ONE_MINUTE;

    public static final int DEFAULT_AD_SIZE = 1;

    public static final int DEFAULT_INT_VALUE = -1;

    public static final long DEFAULT_LONG_VALUE = -1L;

    public static final String KEY_APP = "app";
    public static final String KEY_KEYWORDS = "keywords";

    public static final String FILE_NAME = "MiAdBlacklistConfig";

    /**
     * Each config type is a one-element String array rather than a plain String, so its code sits
     * at index 0.
     */
    public static final String[] CONFIG_TYPE_DSP = {"1"};
    public static final String[] CONFIG_TYPE_BLACKLIST = {"2"};
    public static final String[] CONFIG_TYPE_REPORT = {"3"};
    public static final String[] CONFIG_TYPE_LOGEVENTS = {"4"};

    public static final String VALUE_APP_KEY = "MiAdSdk_i18n";

    public static final String CONFIG_LOG_TAG = "MiAdBlacklistConfig";
    public static final String KEY_REQUEST_CLIENTINFO = "clientInfo";
    /**
     * Holds the same text as KEY_VERSIONCODE below, so both constants name the same key.
     */
    public static final String KEY_REQUEST_VERSION = "version";
    public static final String KEY_REQUEST_APPKEY = "appKey";
    public static final String KEY_VERSIONCODE = "version";
    public static final String KEY_LASTMODIFIED = "lastmodified";

    public static final String KEY_CT = "ct";
    public static final String KEY_AB = "ab";
    public static final String KEY_YD = "yd";
    public static final String KEY_MT = "mt";
    public static final String KEY_MV = "mv";
    public static final String KEY_FB = "fb";
    public static final String KEY_FB_L = "fb_l";
    public static final String KEY_FB_H = "fb_h";
    public static final String KEY_FB_B = "fb_b";
    public static final String KEY_FB_BANNER = "fbb";
    public static final String KEY_FB_INTERSTITIAL = "fbi";
    public static final String KEY_FB_INSTREAM = "fbis";
    public static final String KEY_FB_REWARDED_VIDEO = "fbr";

    public static final String KEY_MI = "mi";
    public static final String KEY_MI_BANNER = "mib";

    public static final String KEY_GOOGLE_INSTREAM = "gis";

    public static final String KEY_AB_INTERSTITIAL = "abi";
    public static final String KEY_AB_BANNER = "abb";
    public static final String KEY_AB_REWARDED_VIDEO = "abr";

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_STATUS = "status";


    public static final String KEY_CM = "cm";
    public static final String AD_CONFIG_URL_DESTINATION = "http://globalapi.ad.example/filter/text";
    public static final String CHANNEL = "overseaSdkAd";
    public static final String KEY_CACHETIME = "cacheTime";

    public static final int DEFAULT_DSP_PARALLELISM_DEGREE = -1;

    public static final String DEFAULT_USERINFO = "alpha";

    /**
     * Declared order fixes each constant's ordinal, from NATIVE at 0 to INTERSTITIAL at 3, so
     * inserting or reordering values changes ordinal() and compareTo results.
     */
    public enum AdType {
        NATIVE,
        BANNER,
        VIDEO,
        INTERSTITIAL,
    }

    /**
     * Cache lifetimes in milliseconds: 30 × 60 × 1000 = 1,800,000 for facebook and min_cache_time,
     * 40 × 60 × 1000 = 2,400,000 for mi, and 3,600,000 for the other three. The trailing L makes
     * the last multiply long.
     */
    public static final class cacheTime {
        public static final long facebook = 30 * 60 * 1000L;
        public static final long google = 60 * 60 * 1000L;
        public static final long admob = 60 * 60 * 1000L;
        public static final long facebook_rewarded_video = 60 * 60 * 1000L;
        public static final long mi = 40 * 60 * 1000L;
        public static final long min_cache_time = 30 * 60 * 1000L;
    }
}
