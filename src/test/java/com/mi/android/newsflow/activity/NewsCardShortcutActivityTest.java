/*
 * Robolectric tests of the shortcut-picker activity. Launched for ACTION_CREATE_SHORTCUT, it must
 * finish with RESULT_OK and an intent carrying the name, icon resource and a launch intent for the
 * news feed in its own package. Launched for any other action, it must finish with no result.
 */
package com.mi.android.newsflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mi.android.newsflow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsCardShortcutActivityTest {

    @Test
    public void answersTheShortcutPickerWithANewsShortcutThatOpensTheFeed() {
        // setup drives the activity through create, start and resume, so it has already answered
        // and finished by the time of the checks.
        NewsCardShortcutActivity activity = Robolectric.buildActivity(NewsCardShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("News", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // ShortcutIconResource carries the icon by resource name, so the check compares names
        // rather than ids.
        assertEquals(activity.getResources().getResourceName(R.drawable.ic_poco_news_yellow), icon.resourceName);
        Intent opens = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut must open the feed activity in this same package.
        assertEquals(NewsFlowActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(activity.getPackageName(), opens.getComponent().getPackageName());
        // A shortcut launch hides the feed's back arrow.
        assertEquals(1, opens.getIntExtra("key_news_from", 0));
    }

    @Test
    public void anyOtherRequestClosesWithoutAShortcut() {
        NewsCardShortcutActivity activity = Robolectric.buildActivity(NewsCardShortcutActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        assertTrue(activity.isFinishing());
        // RESULT_CANCELED with no result intent matches what an activity reports when it never
        // sets a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
