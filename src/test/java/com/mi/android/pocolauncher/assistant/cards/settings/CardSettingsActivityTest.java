/*
 * Builds the screen, reads the card names shown in the added list, then sends a raw down, move and
 * up sequence to the first row's drag handle, in list coordinates. The move covers one row pitch
 * plus one pixel. The test then checks both the shown order and the order SettingOrderManager
 * loads back. touch and names both work on the list stored in the added field by the test.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The assistant's card list screen: the added cards are put in order by dragging their handles. */
@RunWith(RobolectricTestRunner.class)
public class CardSettingsActivityTest {
    private ListView added;
    /**
     * Every event of one gesture must carry the same down time; it is set just before ACTION_DOWN.
     */
    private long downTime;

    /**
     * Builds the event with the shared down time and the current time, dispatches it to the list,
     * recycles it and idles the main looper so any posted reorder work runs.
     */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        added.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Names of the rows currently laid out, top to bottom.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < added.getChildCount(); i++) {
            names.add(((TextView) added.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void draggingACardByItsHandleMovesItDownAndTheNewOrderIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        // As the application does when it is attached.
        SystemUtil.setNormalBaseContext(app);
        CardSettingsActivity activity = Robolectric.buildActivity(CardSettingsActivity.class).setup().get();
        added = activity.findViewById(R.id.list_added);
        String shortcuts = app.getString(R.string.ms_shortcuts);
        String games = app.getString(R.string.ms_game);
        String notes = app.getString(R.string.ms_note);
        assertEquals(Arrays.asList(shortcuts, games, notes), names());

        View first = added.getChildAt(0);
        View handle = first.findViewById(R.id.drag);
        // Handle centre in list coordinates: the row's left plus the handle's left plus half its
        // width; a row at 0 with the handle at 300 and 48 wide gives x = 324.
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Distance between the tops of rows 0 and 1; with tops 0 and 150 it is 150, so y + 151 is
        // just past the centre of the second row's handle.
        int rowPitch = added.getChildAt(1).getTop() - first.getTop();
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Past the middle of the second row, then let go.
        touch(MotionEvent.ACTION_MOVE, x, y + rowPitch + 1);
        touch(MotionEvent.ACTION_UP, x, y + rowPitch + 1);

        assertEquals(Arrays.asList(games, shortcuts, notes), names());
        // The new order is also stored as the cards' keys, not only shown.
        assertEquals(Arrays.asList("key_game", "key_shortcuts", "key_note"), SettingOrderManager.loadOrder());
    }
}
