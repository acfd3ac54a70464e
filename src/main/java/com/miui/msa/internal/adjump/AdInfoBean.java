/*
 * Carries the clicked ad's landing page, download package, DSP name, ad id and target type. Values
 * are gathered on the nested Builder, copied into a new bean by build, and afterwards only read
 * through getters; fields left unset on the builder stay null or 0.
 */
package com.miui.msa.internal.adjump;

import java.io.Serializable;

/**
 * The clicked ad as the jump module needs it. Serializable, since it travels to
 * FakeGooglePlayActivity in the intent extras.
 */
public class AdInfoBean implements Serializable {
    /**
     * Declared explicitly so serialization does not rely on the compiler-computed id, which
     * changes with almost any edit to the class's members.
     */
    private static final long serialVersionUID = 1L;

    private String mLandingPageUrl;
    private String mDownloadPackageName;
    private String mDspName;
    private long mAdId;
    private int mTargetType;

    /**
     * Copies the builder's values at build time, so setter calls made on the builder later do not
     * reach an already built bean.
     */
    private AdInfoBean(Builder builder) {
        mLandingPageUrl = builder.mLandingPageUrl;
        mDownloadPackageName = builder.mDownloadPackageName;
        mDspName = builder.mDspName;
        mAdId = builder.mAdId;
        mTargetType = builder.mTargetType;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public String getDownloadPackageName() {
        return mDownloadPackageName;
    }

    public String getDspName() {
        return mDspName;
    }

    public long getAdId() {
        return mAdId;
    }

    public int getTargetType() {
        return mTargetType;
    }

    /**
     * Every setter returns the builder for chaining and none is required; a bean built without a
     * landing page URL is turned away by handleJumpAction.
     */
    public static class Builder {
        private String mLandingPageUrl;
        private String mDownloadPackageName;
        private String mDspName;
        private long mAdId;
        private int mTargetType;

        public Builder setLandingPageUrl(String landingPageUrl) {
            mLandingPageUrl = landingPageUrl;
            return this;
        }

        public Builder setDownloadPackageName(String downloadPackageName) {
            mDownloadPackageName = downloadPackageName;
            return this;
        }

        public Builder setDspName(String dspName) {
            mDspName = dspName;
            return this;
        }

        public Builder setAdId(long adId) {
            mAdId = adId;
            return this;
        }

        public Builder setTargetType(int targetType) {
            mTargetType = targetType;
            return this;
        }

        public AdInfoBean build() {
            return new AdInfoBean(this);
        }
    }
}
