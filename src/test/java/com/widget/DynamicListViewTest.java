package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingItem;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicListViewTest {
    private final List<String> events = new ArrayList<>();
    private DynamicListView list;
    private long downTime;

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private int visibility(int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition()).getVisibility();
    }

    @Test
    public void draggingARowByItsHandleMovesItPastItsNeighbours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DynamicListView(activity);
        // The assistant's card order list in edit mode, whose rows carry a drag handle.
        SettingListAdapter adapter = new SettingListAdapter(activity, list, true);
        adapter.setItems(Arrays.asList(
                new SettingItem(1, null, R.string.ms_cricket_title, R.string.ms_cricket_title, 0, "key_cricket_match", false, 0, 0, 0),
                new SettingItem(2, null, R.string.ms_stock_title, R.string.ms_stock_title, 0, "key_ola_trip", false, 0, 0, 0),
                new SettingItem(3, null, R.string.ms_title_schema_code, R.string.ms_title_schema_code, 0, "key_utilities", false, 0, 0, 0)));
        list.setAdapter(adapter);
        list.setRearrangeListener(new DynamicListView.RearrangeListener() {
            @Override
            public void onOrderChanged(int from, int to) {
                events.add(from + ">" + to);
            }

            @Override
            public void onRearrangeStart() {
                events.add("start");
            }

            @Override
            public void onRearrangeEnd() {
                events.add("end");
            }
        });
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getChildCount());

        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.drag);
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // From one row to the next, divider included.
        int rowPitch = list.getChildAt(1).getTop() - first.getTop();
        assertTrue(rowPitch > 0);

        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        assertEquals("[start]", events.toString());
        assertEquals(View.INVISIBLE, visibility(0));

        // Past the middle of the second row: the dragged row takes its place.
        touch(MotionEvent.ACTION_MOVE, x, y + rowPitch + 1);
        assertEquals("[start, 0>1]", events.toString());
        assertEquals(View.VISIBLE, visibility(0));
        assertEquals(View.INVISIBLE, visibility(1));
        // Not yet past the middle of the third row.
        touch(MotionEvent.ACTION_MOVE, x, y + rowPitch + rowPitch / 3f);
        assertEquals("[start, 0>1]", events.toString());
        // Back above the middle of the first row.
        touch(MotionEvent.ACTION_MOVE, x, y - 1);
        assertEquals("[start, 0>1, 1>0]", events.toString());

        touch(MotionEvent.ACTION_UP, x, y - 1);
        assertEquals("[start, 0>1, 1>0, end]", events.toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, visibility(i));
        }
    }
}
