/*
 * Checks in one run which server answers BlacklistConfig keeps and how an ad filter then uses the
 * kept words. Answers are parsed by ResponseParser and handed to updateConfig; only a status-0
 * "updated" answer with keywords and a version above the stored one is kept, which getVersion,
 * isCacheExpired and loadConfig then show. A separate com.xiaomi.utils.BlacklistConfig filter is
 * polled until it has picked up the stored words. Its isAdBlocked results are then checked against
 * stored words, built-in words, word boundaries, a null ad and the Turkish default locale.
 */
package com.xiaomi.miglobaladsdk.blacklist.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.miui.home.launcher.LauncherStart;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BlacklistConfigTest {

    /**
     * A native ad whose only varying data are the title and body that isAdBlocked is checked
     * against here; the overridden methods just return fixed values.
     */
    private static INativeAd ad(String title, String body) {
        BaseNativeAd ad = new BaseNativeAd() {
            @Override
            public String getAdTypeName() {
                return "mi";
            }

            @Override
            public Object getAdObject() {
                return this;
            }

            @Override
            public boolean registerViewForInteraction(View view) {
                return false;
            }

            @Override
            public void unregisterView() {
            }
        };
        ad.setTitle(title);
        ad.setAdBody(body);
        return ad;
    }

    @Test
    public void onlyANewerUpdatedAnswerIsStoredAndAdsNamingAListedWordAreBlocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherStart.newProcess();
        // Clears ConfigLoader's static singleton through reflection, so this test starts with a
        // fresh loader rather than one left in that field by an earlier test.
        ReflectionHelpers.setStaticField(ConfigLoader.class, "instance", null);
        MiAdManager.applicationInit(app, "YOUR_APP_ID", "miglobaladsdk_commonapp", false);

        // Server answers as ConfigLoader hands them on.
        BlacklistConfig stored = new BlacklistConfig(app);
        ResponseParser parser = new ResponseParser();
        // None of these four answers is kept: status 1, the message "no change", a missing
        // keywords list and a non-JSON page are each rejected, so getVersion still gives -1
        // afterwards.
        stored.updateConfig(parser.parse("{\"status\":1,\"message\":\"updated\",\"version\":3,\"keywords\":[\"pixel\"]}"));
        stored.updateConfig(parser.parse("{\"status\":0,\"message\":\"no change\",\"version\":3,\"keywords\":[\"pixel\"]}"));
        stored.updateConfig(parser.parse("{\"status\":0,\"message\":\"updated\",\"version\":3}"));
        stored.updateConfig(parser.parse("<html>busy</html>"));
        assertEquals(-1, stored.getVersion());

        // The first answer accepted. The padded " Galaxy " is stored with its spaces, as the
        // loadConfig check below shows. A cacheTime of 3600000 ms is one hour, so the cache is not
        // yet expired right after.
        stored.updateConfig(parser.parse(
                "{\"status\":0,\"message\":\"updated\",\"version\":3,\"cacheTime\":3600000,\"keywords\":[\"pixel\",\" Galaxy \"]}"));
        // Same version 3 as the stored answer, so it is rejected and "racing" never becomes a
        // blocked word, which the "Pixelated racing" ad below confirms.
        stored.updateConfig(parser.parse("{\"status\":0,\"message\":\"updated\",\"version\":3,\"keywords\":[\"racing\"]}"));
        assertEquals(3, stored.getVersion());
        assertFalse(stored.isCacheExpired());
        // The stored content still parses to the first accepted list, spaces included, so the
        // rejected answer changed nothing.
        assertEquals(Arrays.asList("pixel", " Galaxy "), parser.parseKeywords(stored.loadConfig().getContent()));

        // A new ad filter reads the stored words next to its built-in ones.
        com.xiaomi.utils.BlacklistConfig filter = new com.xiaomi.utils.BlacklistConfig();
        // The new filter may pick up the stored words some time after construction, so the test
        // polls every 20 ms for up to 20 seconds until the stored Galaxy word takes effect. The
        // assert after the loop fails if it never does.
        long end = System.currentTimeMillis() + 20_000;
        while (!filter.isAdBlocked(ad("Galaxy deals", null)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(filter.isAdBlocked(ad("Galaxy deals", null)));
        // "Pixel-perfect" is blocked because the hyphen ends the word, while "Pixelated" is not,
        // so words match whole and not as substrings. " Galaxy " matching "Galaxy deals" shows
        // that stored words are trimmed and compared without regard to case.
        assertTrue(filter.isAdBlocked(ad("Pixel-perfect puzzles", "")));
        assertFalse(filter.isAdBlocked(ad("Pixelated racing", "")));
        assertFalse(filter.isAdBlocked(ad("Racing game", "Drive fast")));

        // "zte" is not among the stored words, so it comes from the filter's own list, and
        // getLastBlockedWord reports it in lower case. "Aztec" holds the same letters inside a
        // longer word and is not blocked.
        assertTrue(filter.isAdBlocked(ad("New ZTE phone", "")));
        assertEquals("zte", filter.getLastBlockedWord());
        assertFalse(filter.isAdBlocked(ad("Aztec quest", "")));
        // A built-in word in Chinese script is found inside the body even with no spaces around
        // it.
        assertTrue(filter.isAdBlocked(ad("Best offer", "最新三星手机")));
        // A null ad counts as blocked.
        assertTrue(filter.isAdBlocked(null));

        // On a phone set to Turkish, a capital I lowercases to a dotless i; the words still match.
        Locale before = Locale.getDefault();
        // The default locale is put back in finally, so later code does not run under Turkish even
        // when the assert fails.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(filter.isAdBlocked(ad("IPHONE cases", "")));
        } finally {
            Locale.setDefault(before);
        }
    }
}
