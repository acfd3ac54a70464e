package com.xiaomi.miglobaladsdk.nativead.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.blacklist.config.ConfigLoader;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {
    private static final String POSITION = "1.339.4.3";
    /** The slot's networks as the default-config asset gives them: only the columbus ("mi") network. */
    private static final String DEFAULT_CONFIG = "{\"adPositions\":[{\"posId\":\"" + POSITION + "\","
            + "\"timeout\":5000,\"parallelismDegree\":-1,\"xoutMinutes\":30,"
            + "\"dsps\":[{\"adType\":\"mi\",\"placementId\":\"" + POSITION + "\",\"priority\":1}]}]}";

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void anIconAdRequestWithNoAdServerEndsInTheCallersNoFillCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's process-wide holders start afresh, as in a newly started process.
        ReflectionHelpers.setStaticField(AdConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigLoader.class, "instance", null);
        // What the launcher's application sets up before the SDK starts.
        SystemUtil.setNormalBaseContext(app);
        MiAdManager.setDefaultConfig(DEFAULT_CONFIG, false);
        AdvertiseManager.INSTANCE.initAdvertiseSDK(app);

        List<Integer> failures = new ArrayList<>();
        List<Integer> loads = new ArrayList<>();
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
        }, 3);
        waitFor(() -> !failures.isEmpty() || !loads.isEmpty());

        // Every network of the slot failed, so the caller hears "no fill" once and gets no ads.
        assertEquals("[10002]", failures.toString());
        assertTrue(loads.isEmpty());
        assertTrue(AdvertiseManager.INSTANCE.getNativeAdList(POSITION).isEmpty());
    }
}
