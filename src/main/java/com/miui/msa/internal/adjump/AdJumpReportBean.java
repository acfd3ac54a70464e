/*
 * Holds the values of one ad jump report: the ad id, the jump count and cost, a detail text, the
 * final URL, an error description and a result string. An instance starts from build(), its
 * setters chain to fill it in, and its getters read the values back.
 */
package com.miui.msa.internal.adjump;

public class AdJumpReportBean {
    private long mAdId;
    private int mJumpCount;
    private long mJumpCost;
    private String mJumpDetail;
    private String mFinalUrl;
    private String mErrorDescription;
    private String mRet;

    /**
     * Returns a fresh instance in which the numeric fields start at zero and the string fields
     * start at null until they are set.
     */
    public static AdJumpReportBean build(){
        return new AdJumpReportBean();
    }

    /**
     * Each setter overwrites its field without any check and returns this same object, so calls
     * can chain.
     */
    public AdJumpReportBean setJumpCount(int jumpCount) {
        mJumpCount = jumpCount;
        return this;
    }

    public AdJumpReportBean setJumpCost(long jumpCost) {
        mJumpCost = jumpCost;
        return this;
    }

    public AdJumpReportBean setAdId(long adId) {
        mAdId = adId;
        return this;
    }

    public AdJumpReportBean setJumpDetail(String jumpDetail) {
        mJumpDetail = jumpDetail;
        return this;
    }

    public AdJumpReportBean setFinalUrl(String finalUrl) {
        mFinalUrl = finalUrl;
        return this;
    }

    public AdJumpReportBean setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
        return this;
    }

    public AdJumpReportBean setRet(String ret) {
        mRet = ret;
        return this;
    }

    public int getJumpCount(){
        return mJumpCount;
    }

    public long getJumpCost(){
        return mJumpCost;
    }

    public long getAdId() {
        return mAdId;
    }

    /**
     * Getters return the last value set, so any string field that was never set reads as null.
     */
    public String getRet() {
        return mRet;
    }

    public String getJumpDetail() {
        return mJumpDetail;
    }

    public String getFinalUrl() {
        return mFinalUrl;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }
}
