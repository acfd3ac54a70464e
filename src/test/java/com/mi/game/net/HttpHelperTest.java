/*
 * Checks where the game HTTP helper sends a request and how it reports failures. Both tests point
 * the helper at a local port through a "launcher.server" property. One test opens a ServerSocket
 * and reads the first request line. The other uses a port that has already been closed, expects
 * failure code -100 from the HTTP thread, then switches the device offline and expects -101 with a
 * NetworkErrorException right away. The @After step clears the JVM property set by the second
 * test, so the address does not carry over.
 */
package com.mi.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.mi.game.CmGameSdk;
import com.mi.game.SdkCallback;
import com.mi.game.gamedata.CmGameAppInfo;

import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    @After
    public void clearServerAddress() {
        System.clearProperty("launcher.server");
    }

    /**
     * Records each outcome into the list and counts the latch down once per call. Success adds
     * "success"; failure adds the code and then the exception, so get(0) is the code and get(1)
     * the exception.
     */
    private static ResponseCallback<RespEnvelope> callback(List<Object> failures, CountDownLatch done) {
        return new ResponseCallback<RespEnvelope>(RespEnvelope.class) {
            @Override
            public void onSuccess(RespEnvelope response) {
                failures.add("success");
                done.countDown();
            }

            @Override
            public void onFailure(int code, Exception exception) {
                failures.add(code);
                failures.add(exception);
                done.countDown();
            }
        };
    }

    private static Request gameRequest() {
        // The SDK is initialised with the same host the request URL uses; the tests expect the
        // helper to send the request to the overridden address instead.
        CmGameSdk.init(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{\"appId\":\"game-app\",\"host\":\"https://game-sdk.example\",\"region\":\"in\"}", CmGameAppInfo.class),
                new SdkCallback() {
                });
        return new Request.Builder().url("https://game-sdk.example/xyx_sdk/gw/get_game").build();
    }

    @Test
    public void aServerSetAsThePlatformPropertyGetsTheGameRequest() throws Exception {
        Request request = gameRequest();
        try (ServerSocket server = new ServerSocket(0)) {
            // A ten-second accept timeout makes the test fail instead of hanging when no request
            // arrives.
            server.setSoTimeout(10_000);
            // As `adb shell setprop launcher.server ...` sets it on a device.
            ShadowSystemProperties.override("launcher.server", "http://127.0.0.1:" + server.getLocalPort());
            // The list and latch are discarded; this test checks only what reaches the server.
            HttpHelper.sendRequest(request, callback(new ArrayList<>(), new CountDownLatch(1)));
            try (Socket client = server.accept()) {
                // The first line of an HTTP request has the form "METHOD path version"; the path
                // from the original URL is kept while the host is swapped.
                assertTrue(new Scanner(client.getInputStream()).nextLine().startsWith("GET /xyx_sdk/gw/get_game "));
            }
        }
    }

    @Test
    public void aGameRequestThatCannotReachTheServerEndsInTheCallersFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Request request = gameRequest();
        // The game server's address points at a port on this machine where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Set as a JVM system property here, not through the shadow override the other test
            // uses.
            System.setProperty("launcher.server", "http://127.0.0.1:" + closed.getLocalPort());
        }

        // Online but the server is not there: the failure comes back from the HTTP thread.
        List<Object> failures = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        HttpHelper.sendRequest(request, callback(failures, done));
        // await returns false after 10 seconds, so the assertion fails instead of waiting forever.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(-100, failures.get(0));

        // Offline: the caller hears at once and nothing is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        failures.clear();
        // The latch is not awaited because the failure is expected before sendRequest returns.
        HttpHelper.sendRequest(request, callback(failures, new CountDownLatch(1)));
        assertEquals(-101, failures.get(0));
        assertTrue(failures.get(1) instanceof NetworkErrorException);
    }
}
