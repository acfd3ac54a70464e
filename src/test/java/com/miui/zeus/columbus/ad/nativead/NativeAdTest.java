/*
 * Checks how native ad loading fails, both for a single NativeAd and for a NativeAdManager batch.
 * It covers two cases: a network is present but the ad server, set through the launcher.server
 * system property, does not answer, and the device is offline. Listeners record each outcome as an
 * int in a list: 0 for loaded, otherwise the error code. waitFor polls the main looper until the
 * callbacks arrive. The property is cleared after each test.
 */
package com.miui.zeus.columbus.ad.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @After
    public void clearServerAddress() {
        // Clears the address so that later tests do not send ad requests to this test's closed
        // port.
        System.clearProperty("launcher.server");
    }

    /**
     * Polls for up to 10 seconds until the list holds count entries. It idles the main looper each
     * round so callbacks posted to it run, and sleeps 20 ms so background work can go on. On
     * timeout it returns quietly and leaves the assertion to fail.
     */
    private static void waitFor(List<?> results, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Records 0 when an ad loads and the error code when it fails. Clicks and impressions are
     * ignored.
     */
    private static AdListener listener(List<Integer> errors) {
        return new AdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                errors.add(0);
            }

            @Override
            public void onAdError(NativeAdError error) {
                errors.add(error.getErrorCode());
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
            }

            @Override
            public void onLoggingImpression(NativeAd nativeAd) {
            }
        };
    }

    @Test
    public void withoutTheAdServerOrANetworkALoadEndsInAnErrorAndNoAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ad server's address points at a port on this machine where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("launcher.server", "http://127.0.0.1:" + closed.getLocalPort());
        }

        // Online, but the ad server cannot be reached: the single ad passes on the request's own
        // failure (RemoteServer's network error, -1), the batch reports a server error.
        List<Integer> singleErrors = new ArrayList<>();
        NativeAd single = new NativeAd(app, "1.339.4.3");
        single.setAdEventListener(listener(singleErrors));
        single.loadAd();
        List<Integer> batchErrors = new ArrayList<>();
        // The batch manager asks for 5 ads with the same placement string as the single ad.
        NativeAdManager batch = new NativeAdManager(app, "1.339.4.3", 5);
        batch.setListener(new AdManagerListener() {
            @Override
            public void onAdsLoaded() {
                batchErrors.add(0);
            }

            @Override
            public void onAdError(NativeAdError error) {
                batchErrors.add(error.getErrorCode());
            }
        });
        batch.loadAds();
        // Both loads run at once. Waiting for one entry in each list collects both outcomes.
        waitFor(singleErrors, 1);
        waitFor(batchErrors, 1);
        assertEquals("[-1]", singleErrors.toString());
        assertFalse(single.isAdLoaded());
        assertEquals("[" + NativeAdError.SERVER_ERROR.getErrorCode() + "]", batchErrors.toString());
        assertFalse(batch.isAdsLoaded());
        // A failed batch leaves no ads list at all, not an empty list.
        assertNull(batch.getAdsList());

        // Offline: no request is made and both report the network error.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second round of loads is expected to report NETWORK_ERROR
        // without reaching the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        singleErrors.clear();
        batchErrors.clear();
        single.loadAd();
        batch.loadAds();
        waitFor(singleErrors, 1);
        waitFor(batchErrors, 1);
        assertEquals("[" + NativeAdError.NETWORK_ERROR.getErrorCode() + "]", singleErrors.toString());
        assertEquals("[" + NativeAdError.NETWORK_ERROR.getErrorCode() + "]", batchErrors.toString());
    }
}
