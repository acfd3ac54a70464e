/*
 * Launcher card that shows cricket matches in a horizontal list backed by the shared
 * CricketLoader. onCardReady registers the view as the loader's listener, starts a load and starts
 * the CricketCardStore tracker; the loader answers through showMatches or onMatchesLoaded, both of
 * which feed onDataLoaded, which switches between the main, empty and no-network views and posts
 * the new list to the adapter. refreshPending keeps onRefresh from starting another load until
 * data arrives. Detaching or closing stops the store, clears the listener and releases the loader.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.adapter.CricketCardAdapter;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketCardStore;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketLoader;
import com.mi.android.pocolauncher.assistant.cards.cricket.util.CricketUtils;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class NewCricketCardView extends BaseView implements View.OnClickListener, CricketLoader.Listener
{
    private final String logTag = NewCricketCardView.class.getSimpleName();
    private CricketLoader loader;
    /**
     * True from onCardReady until the next onDataLoaded or releaseLoader.
     */
    private boolean refreshPending;
    private CricketCardAdapter adapter;
    private CricketHorizontalListView horizontalList;
    private RecyclerView matchRecycler;
    private LinearLayout noNetworkView;
    private LinearLayout emptyView;
    private LinearLayout mainView;
    private CricketCardStore cardStore;
    private TextView leftButton;
    private TextView rightButton;

    public NewCricketCardView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        loader = CricketLoader.getInstance(getContext());
        cardStore = CricketCardStore.getInstance(getContext());
    }

    @Override
    public View getContentView()
    {
        return null;
    }

    @Override
    public final void bindHeaderViews()
    {
        super.bindHeaderViews();
        emptyView = (LinearLayout) findViewById(R.id.cricket_empty_view);
        mainView = (LinearLayout) findViewById(R.id.cricket_main_view);
        noNetworkView = (LinearLayout) findViewById(R.id.no_network_view);
        horizontalList = (CricketHorizontalListView) findViewById(R.id.match_list);
        matchRecycler = (RecyclerView) findViewById(R.id.cricket_match_list);

        // Horizontal layout with vertical scrolling disabled, so the row cannot be scrolled up or
        // down inside the card.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext())
        {
            @Override
            public final boolean canScrollVertically()
            {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        matchRecycler.setLayoutManager(linearLayoutManager);
        adapter = new CricketCardAdapter();
        matchRecycler.setAdapter(adapter);
        matchRecycler.setNestedScrollingEnabled(false);
        matchRecycler.setHasFixedSize(false);
        leftButton = (TextView) findViewById(R.id.btn_left);
        rightButton = (TextView) findViewById(R.id.btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public final boolean isExpandable()
    {
        return false;
    }

    @Override
    public final void onCardReady(CardInfo cardInfo)
    {
        super.onCardReady(cardInfo);
        refreshPending = true;
        loader.setListener(this);
        // The first argument is true only when the loader reports no valid data; the second is
        // always false here.
        loader.loadMatches(!loader.hasValidData(), false);
        cardStore.tracker.register(cardStore);
        cardStore.start();
    }

    @Override
    public final void onRefresh()
    {
        super.onRefresh();
        // Skipped while the load started by onCardReady is still outstanding.
        if (!refreshPending)
        {
            loader.setListener(this);
            loader.loadMatches(false, false);
        }
    }

    @Override
    public final Object fetchData()
    {
        ensureData();
        return loader.getData();
    }

    @Override
    public final void onDataLoaded(Object data)
    {
        refreshPending = false;
        // Anything other than a List, including null, is treated as no data.
        if (data instanceof List<?>)
        {
            final List<Match> loadData = (List<Match>) data;
            boolean hasData = !loadData.isEmpty();
            updateVisibility(hasData);
            if (hasData && horizontalList != null)
            {
                // The adapter change is posted to the view's message queue rather than applied
                // during this call.
                horizontalList.post(() -> updateAdapter(loadData));
            }
        } else
        {
            updateVisibility(false);
        }
    }

    @Override
    public final void onSettingsChanged()
    {
        super.onSettingsChanged();
        CricketUtils.openSettings(getContext());
    }

    @Override
    protected void onDetachedFromWindow()
    {
        releaseLoader();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onClose()
    {
        super.onClose();
        releaseLoader();
    }

    @Override
    public final void onHide()
    {
        super.onHide();
        loadInBackground();
    }

    /**
     * Worked cases: with data the list shows, the no-network view hides and the main view shows.
     * Without data the empty view replaces the main view, unless the no-network view is already
     * visible, in which case the main view stays shown.
     */
    private void updateVisibility(boolean hasData)
    {
        if (hasData)
        {
            horizontalList.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        }
        if (!hasData && noNetworkView.getVisibility() != View.VISIBLE)
        {
            mainView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        } else
        {
            emptyView.setVisibility(GONE);
            mainView.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void onShow()
    {
    }

    @Override
    public final void showMatches(List<Match> matches)
    {
        onDataLoaded(matches);
    }

    @Override
    public final void onMatchesLoaded(List<Match> matches)
    {
        // A null or empty result is shown as a network problem: making the no-network view visible
        // first makes updateVisibility keep the main view rather than switch to the empty view, as
        // showMatches with an empty list would.
        if (matches == null || matches.isEmpty())
        {
            noNetworkView.setVisibility(View.VISIBLE);
            horizontalList.setVisibility(View.GONE);
        }
        onDataLoaded(matches);
    }


    @Override
    public final void ensureData()
    {
        // Only when the loader lacks valid data is the adapter cleared, through a posted call that
        // passes an empty list with the second flag true.
        if (loader.hasValidData()) return;

        loadData();
    }

    private void updateAdapter(List loadData)
    {
        adapter.setData(loadData, false);
    }


    private void loadData()
    {
        if (horizontalList != null)
            horizontalList.post(() -> clearAdapter());
    }

    private void clearAdapter()
    {
        adapter.setData(new ArrayList(), true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view)
    {
        // Each button opens its page in the in-app web view and reports its own click code, 2 for
        // the left button and 3 for the right.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (view != null)
        {
            Context context = getContext();
            if (view.getId() == R.id.btn_left)
            {
                CricketUtils.openWebPage(context, context.getString(R.string.ms_cricket_fixtures_label), "https://www.sportskeeda.com/cricket/schedule?key1=micricket");
                AnalyticsReporter.reportCricketClick(2);
            } else if (view.getId() == R.id.btn_right)
            {
                CricketUtils.openWebPage(context, context.getString(R.string.ms_cricket_news_label), "https://m.sportskeeda.com/cricket?key1=micricket");
                AnalyticsReporter.reportCricketClick(3);
            }
        }
    }

    /**
     * Called from both onDetachedFromWindow and onClose; the listener is cleared before the loader
     * is released.
     */
    private void releaseLoader()
    {
        cardStore.stop();
        refreshPending = false;
        loader.setListener((CricketLoader.Listener) null);
        loader.release();
    }
}
