package com.miui.msa.internal.adjump;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** The ad click's redirect chain, followed hop by hop to the store address at its end. */
@RunWith(RobolectricTestRunner.class)
public class UrlHttpUrlConnectionParserTest {
    @Test
    public void aRelativeLocationIsFollowedFromTheAddressJustRequested() throws Exception {
        // Port 0 makes the system pick a free port, which is read back when the click URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/click", exchange -> {
            exchange.getResponseHeaders().add("Location", "/landing");
            // A response length of -1 sends the 302 with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/landing", exchange -> {
            exchange.getResponseHeaders().add("Location", "market://details?id=com.example.game");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            AdInfoBean ad = new AdInfoBean.Builder()
                    .setLandingPageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/click").build();
            // An empty JSON object yields the default jump control settings for the resolver.
            assertEquals("market://details?id=com.example.game", UrlHttpUrlConnectionParser.getRedirectUrl(
                    RuntimeEnvironment.getApplication(), ad, JumpControlInfo.parse(new JSONObject())));
        } finally {
            server.stop(0);
        }
    }
}
