package com.miui.msa.internal.adjump;

import org.json.JSONObject;

/**
 * How the server wants a click resolved: jumpMode picks the resolver (1 OkHttp, 2 WebView, 4
 * HttpURLConnection), sendLog 1 allows success and timeout reports, callee is the store app that
 * opens the final URL, and clickTrackUrl is the click-tracking link. Missing keys read as 0 or "".
 */
public class JumpControlInfo {
    private int mJumpMode;
    private int mMode;
    private int mSendLog;
    private String mCallee;
    private String mClickTrackUrl;

    /** Returns null for a null object. */
    public static JumpControlInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JumpControlInfo info = new JumpControlInfo();
        info.mJumpMode = json.optInt("jumpMode");
        info.mMode = json.optInt("mode");
        info.mSendLog = json.optInt("sendLog");
        info.mCallee = json.optString("callee");
        info.mClickTrackUrl = json.optString("clickTrackUrl");
        return info;
    }

    public int getJumpMode() {
        return mJumpMode;
    }

    public int getMode() {
        return mMode;
    }

    public int getSendLog() {
        return mSendLog;
    }

    public String getCallee() {
        return mCallee;
    }

    public String getClickTrackUrl() {
        return mClickTrackUrl;
    }
}
