package com.miui.zeus.columbus.ad.enity;

import org.json.JSONObject;

/**
 * Where a click landed in the ad view: the touch-down and touch-up points relative to the view,
 * and the view's size, in pixels. toString gives the JSON sent as "aarea".
 */
public class ClickAreaInfo {
    private float mDownX;
    private float mDownY;
    private float mUpX;
    private float mUpY;
    private int mViewWidth;
    private int mViewHeight;

    public void setDown(float x, float y) {
        mDownX = x;
        mDownY = y;
    }

    public void setUp(float x, float y) {
        mUpX = x;
        mUpY = y;
    }

    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("downX", (int) mDownX);
            json.put("downY", (int) mDownY);
            json.put("upX", (int) mUpX);
            json.put("upY", (int) mUpY);
            json.put("width", mViewWidth);
            json.put("height", mViewHeight);
        } catch (Exception e) {
            // the numbers are always finite
        }
        return json.toString();
    }
}
