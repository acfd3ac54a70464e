/*
 * Describes one ad event to be tracked: an integer type (view or click) and, optionally, the ad's
 * info entity. NativeAd creates these events and uses name() to label its analytics actions and
 * their parameters.
 */
package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.ad.enity.IAdInfoEntity;

public class AdEvent {
    public static final String TAG = "AdEvent";
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_CLICK = 1;

    public int mType;
    public IAdInfoEntity mAdInfo;

    public AdEvent(int type) {
        this.mType = type;
    }

    public AdEvent(int type, IAdInfoEntity entity) {
        this.mType = type;
        this.mAdInfo = entity;
    }

    @Override
    public String toString() {
        return name();
    }

    public String name() {
        return getEventName(mType);
    }

    /**
     * Any type other than the two constants, for example 5, maps to UNKNOWN instead of throwing.
     */
    public static String getEventName(int type) {
        switch (type) {
            case TYPE_VIEW:
                return "VIEW";
            case TYPE_CLICK:
                return "CLICK";
            default:
                return "UNKNOWN";
        }
    }
}
