/*
 * Feeds a press on the ad view into a shared ClickAreaInfo: first the down point together with the
 * view's size, then the up point.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;

/**
 * Records where the user touched the ad view into its ClickAreaInfo. It never consumes the event,
 * so the click listener still runs.
 */
class AreaTouchListener implements View.OnTouchListener {
    private final NativeAd mNativeAd;
    private final ClickAreaInfo mClickAreaInfo;
    private final Context mContext;

    AreaTouchListener(NativeAd nativeAd, ClickAreaInfo clickAreaInfo, Context context) {
        mNativeAd = nativeAd;
        mClickAreaInfo = clickAreaInfo;
        mContext = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masked actions report extra fingers as ACTION_POINTER_DOWN or ACTION_POINTER_UP, which
        // fall to default, so only the first finger's down and the last finger's up are kept.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mClickAreaInfo.setDown(event.getX(), event.getY());
                // getX and getY are relative to the view, and the size is read at the same moment,
                // so the down point can be placed within the view's bounds.
                mClickAreaInfo.setViewSize(v.getWidth(), v.getHeight());
                break;
            case MotionEvent.ACTION_UP:
                mClickAreaInfo.setUp(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return false;
    }
}
