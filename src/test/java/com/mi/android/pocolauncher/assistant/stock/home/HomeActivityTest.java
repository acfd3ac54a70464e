/*
 * Checks the stock watchlist screen in four situations: listing saved stocks, changing the colour
 * scheme, deleting a stock so it stays gone after the screen reopens, and a fast double tap on one
 * delete button. Each test starts from setUp, which adds two stocks through the stock manager
 * singleton and waits until an observer has counted both additions. Rows are read by child index,
 * so the order of the two additions in setUp sets the row order each test expects.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.Observer2;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.data.StockManager;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.miui.home.launcher.Finger;
import com.miui.home.launcher.LauncherStart;
import com.widget.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The test runtime's application, assigned again before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the application does when it is attached.
        SystemUtil.setNormalBaseContext(app);
        // The user added two stocks from the stock search screen. Each addition is announced in
        // the background, and both announcements have gone out before a screen opens.
        AtomicInteger added = new AtomicInteger();
        // Only events equal to 1 are counted as additions; any other event adds zero.
        Observer2 listener = (subject, event) -> added.addAndGet(event.equals(1) ? 1 : 0);
        StockManager.getInstance(app).registerObserver(listener);
        StockManager.getInstance(app).updateStock(stock(101, "Reliance", "RELIANCE"), true);
        StockManager.getInstance(app).updateStock(stock(202, "Infosys", "INFY"), true);
        // The wait condition is a count of 2, one for each updateStock call above, so the screen
        // opens only after both additions have been counted.
        LauncherStart.waitUntil(() -> added.get() == 2);
        // Removed so the listener does not count events caused by the tests themselves.
        StockManager.getInstance(app).unregisterObserver(listener);
    }

    /**
     * Builds a minimal StockInfo from an id, a name and a symbol, with the same exchange code for
     * every stock; a row's exchange column shows that code.
     */
    private static StockInfo stock(int id, String name, String symbol) {
        StockInfo info = new StockInfo();
        info.setTickerIder(id);
        info.setTickerName(name);
        info.setTickerSymbol(symbol);
        info.setExchangeCode("NSE");
        return info;
    }

    /**
     * Reads a row's child view as a string; a child that is not a TextView would throw
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheWatchlistAndKeepsTheChosenColourScheme() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Drains queued main-thread work so the list has laid out its rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.stock_list);
        // Two rows appear in the order the stocks were added: the first stock from setUp, then the
        // second.
        assertEquals(2, list.getChildCount());
        assertEquals("Reliance", text(list.getChildAt(0), R.id.name));
        assertEquals("RELIANCE", text(list.getChildAt(0), R.id.code));
        assertEquals("NSE", text(list.getChildAt(0), R.id.exchange));
        assertEquals("Infosys", text(list.getChildAt(1), R.id.name));
        TextView scheme = activity.findViewById(R.id.color_schema_des);
        // This is the description shown before any choice is made; the saved preference read below
        // also defaults to 0.
        assertEquals(app.getString(R.string.ms_red_dowm_blue_grow), scheme.getText().toString());

        activity.findViewById(R.id.color_schema).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.list);
        // Clicks the second choice, index 1, by building its row directly from the dialog list's
        // adapter.
        choices.getAdapter().getView(1, null, choices).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.ms_red_grow_blue_dowm), scheme.getText().toString());
        // The choice is stored under "stock_color_schema" as its index, 1.
        assertEquals(1, SharedPrefs.getInt("stock_color_schema", 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void aRemovedStockStaysRemovedWhenTheScreenIsOpenedAgain() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.stock_list);
        // The looper is idled after the list is looked up; the view is the same object, and its
        // rows exist once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // Deletes row 0, the first stock added in setUp, which leaves the second stock.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // The screen is torn down before storage is read, so anything it saves while closing is
        // already written.
        controller.pause().stop().destroy();

        // The watchlist is stored encrypted, not as readable text.
        assertFalse(SharedPrefs.getString("key_stock_data", "").contains("Infosys"));

        HomeActivity reopened = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = reopened.findViewById(R.id.stock_list);
        // A fresh activity shows only one row, the remaining stock, so the deletion outlasted the
        // first screen.
        assertEquals(1, again.getChildCount());
        assertEquals("Infosys", text(again.getChildAt(0), R.id.name));
    }

    @Test
    public void aDoubleTapOnTheLastRowsDeleteRemovesThatStockOnly() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.stock_list);

        // A quick double tap on the last row's delete: both taps come in before the list is laid out again.
        int[] delete = Finger.center(list.getChildAt(1).findViewById(R.id.delete));
        // All four events share this down time, like one stream of touches.
        long down = SystemClock.uptimeMillis();
        // Two full taps, each a DOWN then an UP, are dispatched with no looper idling between
        // them.
        int[] taps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int action : taps) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, delete[0], delete[1], 0);
            // Sent through the decor view so that the normal touch dispatch path reaches the
            // button, instead of calling performClick directly.
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            // Each event is recycled once it has been dispatched.
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // One row is left, the first stock added, so the second tap removed nothing further.
        assertEquals(1, list.getChildCount());
        assertEquals("Reliance", text(list.getChildAt(0), R.id.name));
    }
}
