package com.miui.zeus.columbus.ad.bannerad;

public interface IBannerAd {
    void loadAd();

    /** The slot id of the shown banner, or null while none is shown. */
    String getAdTagId();

    void destroy();
}
