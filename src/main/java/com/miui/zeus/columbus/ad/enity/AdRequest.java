package com.miui.zeus.columbus.ad.enity;

/** One ad request: the slot, how many ads, and the packages whose ads are not wanted. */
public class AdRequest {
    public String tagId;
    public int adCount;
    public String exceptPackages;
}
