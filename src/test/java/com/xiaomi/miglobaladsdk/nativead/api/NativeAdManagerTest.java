/*
 * Checks that asking for four icon ads of the search slot, after the launcher's start has loaded
 * the slot's networks, ends in a single no-fill failure and no ads. The listener records each
 * outcome in a list, and the test waits until either list has an entry before checking both lists
 * and the slot's cached ads.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric applies WallpaperShadow and fixes the screen at 360x640 dp with xxhdpi density for
 * this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class NativeAdManagerTest extends WithStandInServer {
    private static final String POSITION = "1.339.4.3";

    @Test
    public void theSearchSlotGoesThroughItsNetworksFromTheConfigAssetAndEndsInNoFill() throws Exception {
        // The application's start reads the slots' networks from the default-config asset.
        LauncherStart.startLauncher();

        List<Integer> failures = new ArrayList<>();
        // Counts from adLoaded(int) go here, and -1 marks the no-argument adLoaded, so either form
        // of success shows up.
        List<Integer> loads = new ArrayList<>();
        // The slot as the drawer search's recommendations ask for it.
        AdvertiseManager.INSTANCE.requestIconAdList(POSITION, new NativeAdManager.NativeAdListManagerListener() {
            @Override
            public void adLoaded(int count) {
                loads.add(count);
            }

            @Override
            public void adLoaded() {
                loads.add(-1);
            }

            @Override
            public void adFailedToLoad(int errorCode) {
                failures.add(errorCode);
            }

            @Override
            public void adImpression(INativeAd nativeAd) {
            }

            @Override
            public void adClicked(INativeAd nativeAd) {
            }

            @Override
            public void adDisliked(INativeAd nativeAd, int code) {
            }
        }, 4);
        // Returns as soon as any failure or load has been recorded. The asserts below see the
        // state at that moment.
        LauncherStart.waitUntil(() -> !failures.isEmpty() || !loads.isEmpty());

        // Every network of the slot answered without an ad (no NO_CONFIG, 10001), so the caller
        // hears "no fill" once and gets no ads.
        assertEquals("[10002]", failures.toString());
        assertTrue(loads.isEmpty());
        // No ads are held for the slot after the failure.
        assertTrue(AdvertiseManager.INSTANCE.getNativeAdList(POSITION).isEmpty());
    }
}
