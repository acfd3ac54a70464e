package com.miui.msa.internal.adjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AdJumpHandlerUtilsTest {

    private static AdInfoBean ad(String landingPage) {
        return new AdInfoBean.Builder().setLandingPageUrl(landingPage).setDownloadPackageName("com.example.game").build();
    }

    @Test
    public void webPagesWithJumpControlGoThroughTheJumpPageAndOtherLinksOpenDirectly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.mipicks";
        shadowOf(app.getPackageManager()).installPackage(market);
        JSONObject toMarket = new JSONObject().put("jumpMode", 1).put("callee", "com.xiaomi.mipicks");

        // A web landing page with jump control is resolved behind the jump page.
        assertTrue(AdJumpHandlerUtils.handleJumpAction(app, ad("https://click.ad.example/c?id=1"), toMarket));
        Intent jump = shadowApp.getNextStartedActivity();
        assertEquals(FakeGooglePlayActivity.class.getName(), jump.getComponent().getClassName());
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
        assertEquals(toMarket.toString(), jump.getStringExtra("jumpControl"));
        assertEquals("https://click.ad.example/c?id=1",
                ((AdInfoBean) jump.getSerializableExtra("adInfo")).getLandingPageUrl());

        // A store link opens at once in the named store when it is installed.
        assertTrue(AdJumpHandlerUtils.handleJumpAction(app, ad("market://details?id=com.example.game"), toMarket));
        Intent direct = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), direct.getData());
        assertEquals("com.xiaomi.mipicks", direct.getPackage());

        // A store that is not installed leaves the choice of app to the system.
        JSONObject toMissingStore = new JSONObject().put("jumpMode", 1).put("callee", "com.android.vending");
        assertTrue(AdJumpHandlerUtils.handleJumpAction(app, ad("market://details?id=com.example.game"), toMissingStore));
        assertNull(shadowApp.getNextStartedActivity().getPackage());

        // Without jump control even a web page opens directly.
        assertTrue(AdJumpHandlerUtils.handleJumpAction(app, ad("https://games.example/racer"), null));
        Intent page = shadowApp.getNextStartedActivity();
        assertEquals(Uri.parse("https://games.example/racer"), page.getData());
        assertNull(page.getComponent());

        // Nothing to open: nothing starts.
        assertFalse(AdJumpHandlerUtils.handleJumpAction(app, ad(""), toMarket));
        assertNull(shadowApp.getNextStartedActivity());
    }
}
