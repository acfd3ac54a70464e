package com.xiaomi.miglobaladsdk.nativead.api;

/** An ad handed out by CustomAdManager: every loaded ad, since BaseNativeAd extends this. */
public abstract class ICustomAd implements INativeAd {
}
