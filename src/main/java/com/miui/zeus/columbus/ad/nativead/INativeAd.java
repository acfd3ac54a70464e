package com.miui.zeus.columbus.ad.nativead;

public interface INativeAd {
    void loadAd();

    /** The slot id of the loaded ad, or null while none is loaded. */
    String getAdTagId();

    void destroy();
}
