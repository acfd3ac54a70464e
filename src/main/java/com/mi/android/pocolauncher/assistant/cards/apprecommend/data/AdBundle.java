/*
 * Holds the ad manager together with the ads it last loaded.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.data;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.List;

public final class AdBundle {
    NativeAdManager adManager;
    List<NativeAdItem> items;
}
