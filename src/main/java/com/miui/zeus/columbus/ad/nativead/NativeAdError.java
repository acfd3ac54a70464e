/*
 * An immutable code-and-message pair. The constants group their codes by thousands: 1xxx for
 * network and fill, 2xxx for server and internal, 3xxx for user action and 4xxx for analytics.
 */
package com.miui.zeus.columbus.ad.nativead;

/** Why a native ad load or event failed. Codes from the ad server are passed on as they are. */
public class NativeAdError {
    public static final NativeAdError NETWORK_ERROR = new NativeAdError(1000, "Network Error");
    public static final NativeAdError NO_FILL = new NativeAdError(1001, "No Fill");
    public static final NativeAdError SERVER_ERROR = new NativeAdError(2000, "Server Error");
    public static final NativeAdError INTERNAL_ERROR = new NativeAdError(2001, "Internal Error");
    public static final NativeAdError USERS_CLOSE = new NativeAdError(3001, "Ads Closed By User");
    public static final NativeAdError ANALYTICS_ERROR = new NativeAdError(4001, "Analytics Error");

    private final int mErrorCode;
    private final String mErrorMessage;

    /**
     * A new instance is a separate object even when it has a constant's code, and no equals is
     * defined here, so compare getErrorCode rather than references.
     */
    public NativeAdError(int errorCode, String errorMessage) {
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
