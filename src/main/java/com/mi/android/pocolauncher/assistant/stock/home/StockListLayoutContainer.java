/*
 * Hosts the draggable stock list, an add button and a user-id line. While attached to a window it
 * observes StockManager and reloads the adapter's stocks from local storage on events 1 and 2.
 * Dragging a row reorders the adapter's list in memory by swaps. When the drag ends, the whole
 * list is saved on the io scheduler, replacing any save still pending.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallauncher.commonlib.util.Observer2;
import com.mi.android.globallauncher.commonlib.util.Subject;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.data.StockManager;
import com.mi.android.pocolauncher.assistant.stock.util.StockUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.DynamicListView;

import java.util.Collections;

/**
 * adapter is package-private so HomeActivity can redraw it after a title change.
 */
public class StockListLayoutContainer extends LinearLayout implements View.OnClickListener {
    private DynamicListView stockList;
    StockListAdapter adapter;
    private ImageView addButton;
    private TextView userIdText;
    /**
     * Kept in a field so the same lambda instance is unregistered on detach; a new lambda would
     * not match the registered one.
     */
    private Observer2 accountListener;

    public StockListLayoutContainer(Context context) {
        super(context);
    }

    public StockListLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockListLayoutContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stockList = (DynamicListView) findViewById(R.id.stock_list);
        addButton = (ImageView) findViewById(R.id.add);
        addButton.setOnClickListener(this);
        userIdText = (TextView) findViewById(R.id.user_id);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and removed on each detach, so no updates arrive while the
        // view is off the window.
        accountListener = (o, arg) -> onAccountChanged(o, arg);
        StockManager.getInstance(getContext()).registerObserver(accountListener);
    }

    private void onAccountChanged(Subject subject, Object arg) {
        // arg must be non-null; only Integer payloads equal to 1 or 2 match, and nothing happens
        // before setup has created the adapter.
        if ((arg.equals(1) || arg.equals(2)) && adapter != null) {
            StockListAdapter listAdapter = adapter;
            if (listAdapter.context != null) {
                // Replaces the whole list from local storage, and rebuildPositions runs before
                // notifyDataSetChanged so the redraw sees the rebuilt state.
                listAdapter.stocks = StockManager.getInstance(listAdapter.context).localRepository.loadStocks();
                listAdapter.rebuildPositions();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StockManager.getInstance(getContext()).unregisterObserver(accountListener);
    }

    /**
     * Must be called once after inflation; until then adapter is null, and both the observer and
     * HomeActivity skip their refresh.
     */
    public void setup() {
        adapter = new StockListAdapter(getContext());
        // Lets a row begin a drag: scrollListener forwards the row position to
        // DynamicListView.startDrag.
        adapter.dragListener = scrollListener;
        stockList.setAdapter(adapter);
        stockList.setRearrangeListener(rearrangeListener);
        stockList.setEmptyView(findViewById(R.id.empty_view));
    }

    public void setUserId(String userId) {
        userIdText.setText(getResources().getString(R.string.ms_user_id, userId));
    }

    private DynamicListView.RearrangeListener rearrangeListener = new DynamicListView.RearrangeListener() {
        @Override
        public void onOrderChanged(int origPos, int newPos) {
            StockListAdapter listAdapter = adapter;
            // Swap the dragged item step by step towards its new position
            if (origPos < newPos) {
                for (; origPos < newPos; origPos++) {
                    Collections.swap(listAdapter.stocks, origPos, origPos + 1);
                }
            } else {
                for (; origPos > newPos; origPos--) {
                    Collections.swap(listAdapter.stocks, origPos, origPos - 1);
                }
            }
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRearrangeStart() {
            // Stops parent views from claiming the touch stream as a scroll while a row is
            // dragged; released again in onRearrangeEnd.
            stockList.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onRearrangeEnd() {
            StockListAdapter listAdapter = adapter;
            // Disposing a save still in flight means only the latest order is written when drags
            // end in quick succession.
            if (listAdapter.subscription != null && !listAdapter.subscription.isDisposed()) {
                listAdapter.subscription.dispose();
            }
            // Saving happens once per drag, at its end, rather than on each swap.
            listAdapter.subscription = StockManager.getInstance(listAdapter.context).saveStocksAsync(listAdapter.stocks)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
            stockList.getParent().requestDisallowInterceptTouchEvent(false);
        }
    };

    StockItemHolder.DragListener scrollListener = new StockItemHolder.DragListener() {
        @Override
        public void onDragStart(int position) {
            stockList.startDrag(position);
        }
    };

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (v.getId() == R.id.add) {
            // The list holds at most 8 stocks; at 8 or more a toast is shown instead of opening
            // search.
            if (adapter != null && adapter.getCount() >= 8) {
                Toast.makeText(getContext().getApplicationContext(),
                        R.string.ms_stock_toast_add_max_count, Toast.LENGTH_SHORT).show();
            } else {
                StockUtils.openSearch(getContext());
            }
        }
    }
}
