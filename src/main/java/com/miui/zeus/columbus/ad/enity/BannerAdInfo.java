package com.miui.zeus.columbus.ad.enity;

import org.json.JSONObject;

/**
 * A banner ad: the native fields plus its template id, its size in dips and what it shows. The
 * landing page is either an "http" image link or a "<html" document. The hijack URL is the link the
 * user actually opened, set when the banner is clicked.
 */
public class BannerAdInfo extends NativeAdInfo {
    private String mTemplate;
    private int mWidth;
    private int mHeight;
    private String mLandingPageUrl;
    private String mHiJackUrl;

    public BannerAdInfo(JSONObject json) {
        super(json);
        mTemplate = json.optString("template", null);
        mWidth = json.optInt("width");
        mHeight = json.optInt("height");
        mLandingPageUrl = json.optString("landingPageUrl", null);
    }

    public String getTemplate() {
        return mTemplate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public String getHiJackUrl() {
        return mHiJackUrl;
    }

    public void setHiJackUrl(String hiJackUrl) {
        mHiJackUrl = hiJackUrl;
    }
}
