/*
 * Pairs a numeric code with a readable message; the shared constants cover the SDK's own failures,
 * and the public constructor wraps any other code.
 */
package com.miui.zeus.columbus.ad.bannerad;

/** Why a banner load or event failed. Codes from the ad server are passed on as they are. */
public class BannerAdError {
    /**
     * The 1000s cover network and fill failures, the 2000s server, request-setup and image
     * failures, 3001 a user close and 4001 analytics.
     */
    public static final BannerAdError NETWORK_ERROR = new BannerAdError(1000, "Network Error");
    public static final BannerAdError NO_FILL = new BannerAdError(1001, "No Fill");
    public static final BannerAdError BAD_NETWORK_ERROR = new BannerAdError(1002, "Banner Render Network Error");
    public static final BannerAdError SERVER_ERROR = new BannerAdError(2000, "Server Error");
    public static final BannerAdError INTERNAL_ERROR = new BannerAdError(2001, "Internal Error");
    public static final BannerAdError NO_PLACEID = new BannerAdError(2002, "No PlaceId");
    public static final BannerAdError NO_ADSIZE = new BannerAdError(2003, "No AdSize");
    public static final BannerAdError LACK_URL = new BannerAdError(2004, "Lack Of Image Url");
    public static final BannerAdError DOWNLOAD_ERROR = new BannerAdError(2005, "Image Download Error");
    public static final BannerAdError USERS_CLOSE = new BannerAdError(3001, "Ads Closed By User");
    public static final BannerAdError ANALYTICS_ERROR = new BannerAdError(4001, "Analytics Error");

    private final int mErrorCode;
    private final String mErrorMessage;

    /**
     * Each call makes a new object, so compare errors by getErrorCode rather than by reference;
     * new BannerAdError(1001, ...) is not NO_FILL under ==.
     */
    public BannerAdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
