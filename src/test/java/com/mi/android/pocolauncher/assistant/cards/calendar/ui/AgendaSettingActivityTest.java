/*
 * Checks the birthday reminder on the agenda settings screen. Tapping its row checks the switch,
 * stores true under key_birthday_remind and sends one change broadcast flagged as coming from
 * settings. A freshly built screen shows the stored choice without broadcasting again.
 * reminderBroadcasts counts the change broadcasts sent so far and asserts the flag on each one.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgendaSettingActivityTest {
    /**
     * Action of the broadcast the screen sends when the reminder changes.
     */
    private static final String REMINDER_CHANGED = "com.mi.android.pocolauncher.assistant.cards.calendar.BIRTHDAY_REMINDER";

    private static int reminderBroadcasts(Application app) {
        int count = 0;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (REMINDER_CHANGED.equals(intent.getAction())) {
                // The default of false makes a broadcast without the isFromSetting extra fail
                // here.
                assertTrue(intent.getBooleanExtra("isFromSetting", false));
                count++;
            }
        }
        return count;
    }

    @Test
    public void tappingTheBirthdayRowTurnsTheReminderOnAndTellsTheCard() {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
        AgendaSettingActivity activity = Robolectric.buildActivity(AgendaSettingActivity.class).setup().get();
        CompoundButton reminder = activity.findViewById(R.id.birthday_remind);
        // Fresh preferences leave the reminder off.
        assertFalse(reminder.isChecked());
        // Opening the screen changes nothing.
        assertEquals(0, reminderBroadcasts(app));

        // The tap goes to the whole row, not to the switch itself.
        activity.findViewById(R.id.rl_birthday_remind).performClick();
        assertTrue(reminder.isChecked());
        assertTrue(SharedPrefs.getBoolean("key_birthday_remind"));
        assertEquals(1, reminderBroadcasts(app));

        // The choice is shown again the next time the screen opens.
        AgendaSettingActivity again = Robolectric.buildActivity(AgendaSettingActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.birthday_remind)).isChecked());
        // Still 1: rebuilding the screen with the reminder on sends no new broadcast.
        assertEquals(1, reminderBroadcasts(app));
    }
}
