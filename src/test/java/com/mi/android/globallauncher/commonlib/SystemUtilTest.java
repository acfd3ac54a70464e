/*
 * A Robolectric test that fakes the build's system properties and incremental version, calls
 * SystemUtil.initDefaultValue, and checks the region, build-kind, notch, low-RAM and in-display
 * sensor getters. A second case resets the properties and sets only a few of them, so every flag
 * is expected to flip.
 */
package com.mi.android.globallauncher.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @Test
    public void regionAndBuildFlagsAreReadFromTheSystemProperties() {
        // A stable global build for India, with a notch, low RAM and an in-display fingerprint sensor.
        ShadowBuild.setVersionIncremental("V12.0.3.0.QJOINXM");
        // These overrides describe the first case; the test needs them in place before
        // initDefaultValue runs.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ShadowSystemProperties.override("ro.miui.region", "IN");
        ShadowSystemProperties.override("ro.product.mod_device", "begonia_in_global");
        ShadowSystemProperties.override("ro.build.type", "user");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        ShadowSystemProperties.override("ro.config.low_ram", "true");
        ShadowSystemProperties.override("ro.hardware.fp.fod", "true");
        // The sensor's position and size are given as "x,y" and "width,height".
        ShadowSystemProperties.override("persist.vendor.sys.fp.fod.location.X_Y", "453,1640");
        ShadowSystemProperties.override("persist.vendor.sys.fp.fod.size.width_height", "174,174");
        // Re-run after each set of overrides, so the asserted values come from the current
        // properties.
        SystemUtil.initDefaultValue();
        assertEquals("IN", SystemUtil.getRegion());
        assertTrue(SystemUtil.isInternationalBuild());
        assertTrue(SystemUtil.isStableBuild());
        assertFalse(SystemUtil.isDevelopmentBuild());
        assertFalse(SystemUtil.isAlphaBuild());
        assertTrue(SystemUtil.isNotch());
        assertTrue(SystemUtil.isAndroidGoVersion());
        assertTrue(SystemUtil.isFodDevice());
        // The rectangle runs from x,y to x+width,y+height: 453+174 gives 627 and 1640+174 gives
        // 1814.
        assertEquals(new Rect(453, 1640, 627, 1814), SystemUtil.getFodLoc());

        // A development alpha build without the region, notch and sensor properties.
        ShadowSystemProperties.reset();
        ShadowBuild.setVersionIncremental("20.1.16");
        ShadowSystemProperties.override("ro.product.mod_device", "cepheus_alpha");
        ShadowSystemProperties.override("ro.build.type", "user");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        SystemUtil.initDefaultValue();
        // With no region property, CN is expected.
        assertEquals("CN", SystemUtil.getRegion());
        assertFalse(SystemUtil.isInternationalBuild());
        assertTrue(SystemUtil.isAlphaBuild());
        assertTrue(SystemUtil.isDevelopmentBuild());
        assertFalse(SystemUtil.isStableBuild());
        assertFalse(SystemUtil.isNotch());
        assertFalse(SystemUtil.isAndroidGoVersion());
        assertFalse(SystemUtil.isFodDevice());
    }
}
