/*
 * Checks that opening the memory boost screen stops another app in the background and shows the
 * finished result. One fake package is installed through the shadow package manager. The main
 * looper is drained so the screen's queued work runs. The shadow activity manager and the screen's
 * views are then read back to see which package was stopped and which texts appear.
 */
package com.mi.android.pocolauncher.assistant.optimizemanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptimizemanageMainActivityTest {

    @Test
    public void boostStopsOtherAppsInTheBackgroundAndShowsTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the base context is already in place when the
        // screen starts.
        SystemUtil.setNormalBaseContext(app);
        PackageInfo music = new PackageInfo();
        music.packageName = "com.example.music";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = music.packageName;
        // The shadow package manager now lists this package, which gives the screen another app to
        // stop; the shadow activity manager records the package it is asked to kill instead of
        // stopping anything.
        shadowOf(app.getPackageManager()).installPackage(music);

        // Opened by the clear-cache tile where the system optimizer is missing.
        OptimizemanageMainActivity activity = Robolectric.buildActivity(OptimizemanageMainActivity.class).setup().get();
        // The boost result comes through main-looper work, so the queue is drained before any view
        // or manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        // The finish text is expected to be the no-need-to-clean string, while the memory text
        // below stays visible alongside it.
        assertEquals(app.getString(R.string.ms_memory_clean_no_need_clean),
                ((TextView) activity.findViewById(R.id.clean_finish_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_memory_text).getVisibility());
    }
}
