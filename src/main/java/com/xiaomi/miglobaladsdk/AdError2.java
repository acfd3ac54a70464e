package com.xiaomi.miglobaladsdk;

/** An error with its code and message, as a failed request reports it. */
public class AdError2 {
    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError2(int errorCode, String errorMessage) {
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
