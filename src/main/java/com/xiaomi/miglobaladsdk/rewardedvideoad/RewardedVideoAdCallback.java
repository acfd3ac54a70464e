package com.xiaomi.miglobaladsdk.rewardedvideoad;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/** Events of a rewarded video slot; the same as a native slot's. */
public interface RewardedVideoAdCallback extends NativeAdManager.NativeAdManagerListener {
}
