/*
 * Banner listener that adds a two-int adLoaded overload to the native ad events.
 */
package com.xiaomi.miglobaladsdk.bannerad;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public interface BannerAdCallback extends NativeAdManager.NativeAdManagerListener {
    void adLoaded(int i, int i2);
}
