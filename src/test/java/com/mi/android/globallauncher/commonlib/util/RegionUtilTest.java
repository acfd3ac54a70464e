package com.mi.android.globallauncher.commonlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionUtilTest {

    @Test
    public void restrictedRegionsHideTheAppRecommendationsAndTheSearchBanner() {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);

        RuntimeEnvironment.setQualifiers("de-rDE");
        assertEquals("DE", RegionUtil.getRegion(app));
        assertTrue(RegionUtil.isRestrictedRegion(app));
        assertTrue(RegionUtil.shouldHideBanner(app));
        assertFalse(CardStatusUtils.isCardAvailable(app, "key_app_recomment"));

        RuntimeEnvironment.setQualifiers("en-rIN");
        assertEquals("IN", RegionUtil.getRegion(app));
        assertEquals("en-IN", RegionUtil.getLanguage(app));
        assertFalse(RegionUtil.isRestrictedRegion(app));
        assertFalse(RegionUtil.shouldHideBanner(app));
        assertTrue(CardStatusUtils.isCardAvailable(app, "key_app_recomment"));

        // Without a country no region is known: not restricted, but no card is offered either.
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("", RegionUtil.getRegion(app));
        assertFalse(RegionUtil.isRestrictedRegion(app));
        assertFalse(CardStatusUtils.isCardAvailable(app, "key_app_recomment"));
    }
}
