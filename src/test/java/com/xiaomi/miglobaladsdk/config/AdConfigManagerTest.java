/*
 * Checks how AdConfigManager turns a forced default config into per-slot network lists. CONFIG
 * holds one slot with its own settings and three networks, one slot with a single network and no
 * settings, and one entry with no posId. After an empty forced config is rejected, the test asks
 * for three slots and records each callback's list by slot. It pumps the main looper until all
 * three answers arrive or 20 seconds pass. It then checks sort order, the settings copied into
 * each bean, the defaults, and the null answer for an unknown slot.
 */
package com.xiaomi.miglobaladsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.miui.home.launcher.LauncherStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
    /**
     * Priorities 3, 1 and 2 for fb, mi and ab are listed out of order, so the sort is visible in
     * the result. ab is closed, and only mi has a weight.
     */
    private static final String CONFIG = "{\"adPositions\":["
            + "{\"posId\":\"1.339.4.3\",\"extraInfo\":\"search\",\"isBid\":true,\"timeout\":3000,\"xoutMinutes\":60,"
            + "\"dsps\":[{\"adType\":\"fb\",\"placementId\":\"fb-1\",\"priority\":3},"
            + "{\"adType\":\"mi\",\"placementId\":\"mi-1\",\"priority\":1,\"weight\":5},"
            + "{\"adType\":\"ab\",\"placementId\":\"ab-1\",\"priority\":2,\"isClosed\":true}]},"
            + "{\"posId\":\"1.339.2.1\",\"dsps\":[{\"adType\":\"mib\",\"placementId\":\"mib-1\"}]},"
            + "{\"posName\":\"no id\",\"dsps\":[{\"adType\":\"mi\"}]}]}";

    @Test
    public void aSlotGetsItsNetworksInPriorityOrderWithTheSlotSettingsAndUnknownSlotsGetNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherStart.newProcess();
        // Clears the static singleton through reflection, so getInstance builds a new manager with
        // no config left by an earlier test.
        ReflectionHelpers.setStaticField(AdConfigManager.class, "instance", null);
        AdConfigManager manager = AdConfigManager.getInstance();
        manager.setContext(app);
        try {
            // Forcing an empty string must throw IllegalArgumentException; fail() is reached only
            // if it did not.
            manager.setDefaultConfig("", true);
            fail("a forced default config must not be empty");
        } catch (IllegalArgumentException expected) {
        }
        manager.setDefaultConfig(CONFIG, true);

        Map<String, List<AdConfigBean>> answers = new HashMap<>();
        for (String slot : new String[]{"1.339.4.3", "1.339.2.1", "9.9.9.9"}) {
            // Each callback stores its list under the posId it reports. A later answer for the
            // same slot would replace an earlier one.
            manager.fetchAdPlacement(slot, (posId, beans) -> answers.put(posId, beans));
        }
        long end = System.currentTimeMillis() + 20_000;
        while (answers.size() < 3 && System.currentTimeMillis() < end) {
            // Answers may be posted to the main looper, which Robolectric runs only when idled.
            // Each pass therefore runs the pending main-thread tasks before sleeping 20 ms.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        List<AdConfigBean> search = answers.get("1.339.4.3");
        List<String> types = new ArrayList<>();
        for (AdConfigBean bean : search) {
            types.add(bean.adType);
            assertEquals("1.339.4.3", bean.posId);
            assertEquals(3000, bean.timeout);
            assertEquals(60, bean.xoutMinutes);
            assertTrue(bean.isBid);
            assertTrue(bean.isValid());
        }
        // Sorted by ascending priority: mi 1, ab 2, fb 3. The closed ab stays in the list, marked
        // disabled, and still counts as valid.
        assertEquals("[mi, ab, fb]", types.toString());
        assertEquals("mi-1", search.get(0).placementId);
        // mi's "weight" of 5 arrives as sortWeight.
        assertEquals(Integer.valueOf(5), search.get(0).sortWeight);
        assertFalse(search.get(1).enabled);
        assertTrue(search.get(2).enabled);
        assertEquals("search", manager.getExtraInfo("1.339.4.3"));
        assertTrue(manager.isBid("1.339.4.3"));

        AdConfigBean banner = answers.get("1.339.2.1").get(0);
        // The second slot sets none of timeout, xoutMinutes, parallelism or isBid, so its bean
        // carries the defaults: 8000, 24 * 60 = 1440 minutes, -1 and false.
        assertEquals(8000, banner.timeout);
        assertEquals(24 * 60, banner.xoutMinutes);
        assertEquals(-1, banner.parallelismDegree);
        assertFalse(manager.isBid("1.339.2.1"));

        // containsKey together with a null value shows that the callback did run for the unknown
        // slot and passed null, rather than never answering.
        assertTrue(answers.containsKey("9.9.9.9"));
        assertNull(answers.get("9.9.9.9"));
    }
}
