package com.xiaomi.miglobaladsdk.adloader;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.List;

/** The ad cache of one ad network's loader, as the slot managers read it. */
public interface AdLoaderAdapter {
    /** Takes the oldest unexpired ad out of the cache, or null. */
    INativeAd pollAd();

    /** Takes up to count ads out of the cache, skipping ads that share a title with one in ads. */
    List<INativeAd> filterAds(int count, List<INativeAd> ads);

    /** Up to count cached ads, left in the cache. */
    List<INativeAd> getAds(int count);

    /** How many ads are cached. */
    int getCount();
}
