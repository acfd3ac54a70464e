package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Watches a banner view and reports an impression once it has stayed visible long enough. The view
 * counts as visible when it is shown and at least minVisibleDips square dips of it (half its area
 * when that is not set) are on screen; it must stay so for minVisibleMs (one second when not set).
 * A value of Integer.MIN_VALUE or below 1 means "not set". The check runs on the main thread.
 */
public class VisibilityTracker {
    private static final long CHECK_INTERVAL_MS = 100;
    private static final int DEFAULT_MIN_VISIBLE_MS = 1000;

    public interface TrackerListener {
        void onImpression();
    }

    private final View mRootView;
    private final View mView;
    private final float mDensity;
    private final int mMinVisibleDips;
    private final int mMinVisibleMs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TrackerListener mListener;
    private long mVisibleSince;
    private boolean mDestroyed;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            if (mDestroyed) {
                return;
            }
            if (isVisible()) {
                long now = System.currentTimeMillis();
                if (mVisibleSince == 0) {
                    mVisibleSince = now;
                }
                if (now - mVisibleSince >= mMinVisibleMs) {
                    if (mListener != null) {
                        mListener.onImpression();
                    }
                    return;
                }
            } else {
                mVisibleSince = 0;
            }
            mHandler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public VisibilityTracker(Context context, View rootView, View view, int minVisibleDips, int minVisibleMs) {
        mRootView = rootView;
        mView = view;
        mDensity = context.getResources().getDisplayMetrics().density;
        mMinVisibleDips = minVisibleDips;
        mMinVisibleMs = minVisibleMs > 0 ? minVisibleMs : DEFAULT_MIN_VISIBLE_MS;
        mHandler.post(mCheck);
    }

    public void setBannerVisibilityTrackerListener(TrackerListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacks(mCheck);
    }

    private boolean isVisible() {
        if (mView == null || mRootView == null || !mView.isShown() || mRootView.getParent() == null) {
            return false;
        }
        Rect rect = new Rect();
        if (!mView.getGlobalVisibleRect(rect)) {
            return false;
        }
        float visibleArea = (float) rect.width() * rect.height();
        if (mMinVisibleDips > 0) {
            return visibleArea / (mDensity * mDensity) >= mMinVisibleDips;
        }
        return visibleArea * 2 >= (float) mView.getWidth() * mView.getHeight();
    }
}
