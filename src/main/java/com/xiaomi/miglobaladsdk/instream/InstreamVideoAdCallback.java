package com.xiaomi.miglobaladsdk.instream;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/** Events of an in-stream video slot; the same as a native slot's. */
public interface InstreamVideoAdCallback extends NativeAdManager.NativeAdManagerListener {
}
