package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimeoutLockScreenActivityTest {

    @Test
    public void blanksTheScreenAtOnceAndRestoresTheTimeoutWhenLeft() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30_000);

        ActivityController<TimeoutLockScreenActivity> controller = Robolectric.buildActivity(
                TimeoutLockScreenActivity.class, new Intent().putExtra("brightness_value", 0.2f)).setup();
        assertEquals(10, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(0.2f, controller.get().getWindow().getAttributes().screenBrightness, 0f);

        controller.pause().stop();
        assertEquals(30_000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(controller.get().isFinishing());
    }
}
