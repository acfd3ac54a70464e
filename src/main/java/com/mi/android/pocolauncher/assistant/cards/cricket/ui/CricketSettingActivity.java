/*
 * Settings screen that lists tournaments so the user can choose which series the cricket card
 * follows. On resume it attaches itself to a CricketResultRelay and shows the cached tournament
 * list, fetches it, or shows a no-network view and waits for connectivity. Results come back
 * through the TournamentReceiver callbacks, which retry failures and record the sync time. On
 * pause it detaches, cancels any fetch and, if the adapter's chosen slug differs from the favorite
 * series, makes CricketLoader reload matches for that slug.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.adapter.TournamentAdapter;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketLoader;
import com.mi.android.pocolauncher.assistant.cards.cricket.receiver.CricketResultRelay;
import com.mi.android.pocolauncher.assistant.cards.cricket.receiver.TournamentReceiver;
import com.mi.android.pocolauncher.assistant.cards.cricket.repository.CricketFetchScheduler;
import com.mi.android.pocolauncher.assistant.cards.cricket.util.CricketUtils;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CricketSettingActivity extends StockBaseActivity implements TournamentReceiver
{
    private final String logTag = CricketSettingActivity.class.getSimpleName();
    private String selectedSeries;
    private RecyclerView tournamentList;
    private TournamentAdapter adapter;
    /**
     * Retries made since the last success; reset to 0 when a tournament list arrives.
     */
    private int retryCount;
    /**
     * Set when a fetch could not run or failed; the next connected callback consumes it and
     * fetches once.
     */
    private boolean pendingRetry;
    private LinearLayout noNetworkView;
    private CricketResultRelay receiver = new CricketResultRelay();
    private CustomActionBar actionBar;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.ms_activity_cricket_setting);
        noNetworkView = (LinearLayout) findViewById(R.id.no_network_view);
        tournamentList = (RecyclerView) findViewById(R.id.lv_tournament_list);
        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.ms_cricket_title));
        actionBar.setTitleVisible(true);
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        actionBar.setOnBackPressListener(v -> onBackClicked(v));

        // Vertical scrolling is disabled in the layout manager and nested scrolling is turned off,
        // so the list does not scroll by itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this)
        {
            @Override
            public final boolean canScrollVertically()
            {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tournamentList.setLayoutManager(linearLayoutManager);
        tournamentList.setFocusable(false);
        tournamentList.setNestedScrollingEnabled(false);

    }

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        finish();
    }

    @Override
    public int getStatusBarColor()
    {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.ms_activity_cricket_setting;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        receiver.setReceiver(this);
        getApplicationContext();
        // Captured on every resume; onPause compares the adapter's selection against it to detect
        // a change.
        selectedSeries = CricketUtils.getFavoriteSeries();
        getApplicationContext();
        List<Tournament> tournamentList = CricketUtils.parseTournamentList(SharedPrefs.getString(
                "cricket_tournament_list", ""));
        // The cache written by CricketRepository after a successful tournament fetch is preferred;
        // a missing or unparsable entry parses to null and falls through to the network check.
        if (tournamentList != null && !tournamentList.isEmpty())
        {
            showTournaments(tournamentList);
        } else if (NetworkUtils2.isNetworkAvailable(CricketSettingActivity.this))
        {
            loadTournaments();
        } else
        {
            noNetworkView.setVisibility(View.VISIBLE);
            pendingRetry = true;
        }
    }

    @Override
    public void onPause()
    {
        CricketFetchScheduler.getInstance().cancelRefresh();
        receiver.setReceiver(null);
        if (adapter != null)
        {
            String tournamentId = adapter.selectedSlug;
            // Example: with favorite "featured", picking another slug triggers a reload, while
            // picking "featured" again or nothing leaves the loader alone.
            if (tournamentId != null && !tournamentId.equals(this.selectedSeries))
            {
                "tournamentId selected: ".concat(String.valueOf(tournamentId));
                CricketLoader cricketLoader = CricketLoader.getInstance(this);
                // The old matches are dropped and the listener asked to ensure data before the new
                // tournament id is set, so the card works from an empty list instead of the
                // previous tournament's matches; loadMatches then runs with both flags true.
                cricketLoader.refreshing = true;
                cricketLoader.matches = new ArrayList<>();
                CricketLoader.Listener listener = cricketLoader.listenerRef == null ? null : cricketLoader.listenerRef.get();
                if (listener != null)
                    listener.ensureData();
                cricketLoader.tournamentId = tournamentId;
                cricketLoader.loadMatches(true, true);
            }
        }
        super.onPause();
    }

    private void showTournaments(List<Tournament> tournaments)
    {
        noNetworkView.setVisibility(View.GONE);
        if (adapter != null)
        {
            adapter.setTournaments(tournaments);
        } else
        {
            adapter = new TournamentAdapter(tournaments, selectedSeries);
            tournamentList.setAdapter(adapter);
        }
    }

    @Override
    public final void onRequestStarted()
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Stored on the shared scheduler, where refreshMatches uses it when not forced to skip
        // another fetch on the same day.
        CricketFetchScheduler.getInstance().lastSyncTime = currentTime;
        return;
    }

    @Override
    public final void onRequestError()
    {
        Logger.logError(logTag, "Tournament api on error");
        this.pendingRetry = true;
        this.noNetworkView.setVisibility(View.VISIBLE);
        if (!NetworkUtils2.isNetworkAvailable(this))
        {
            pendingRetry = true;
            return;
        }
        // Allows two retries: counts 0 and 1 each trigger a fetch and increment, and at 2 the
        // error view simply stays up. With no network, pendingRetry waits for onNetworkConnected
        // instead.
        if (retryCount <= 1)
        {
            retryCount += 1;
            loadTournaments();
            return;
        }
    }

    @Override
    public final void onTournamentsLoaded(List<Tournament> tournamentList)
    {
        retryCount = 0;
        if (tournamentList != null)
            showTournaments(tournamentList);
    }

    /**
     * Always forced, so the same-day check in refreshMatches never blocks it.
     */
    private void loadTournaments()
    {
        CricketFetchScheduler.getInstance().refreshMatches(this, true, receiver);
    }

    @Override
    public void onNetworkConnected(boolean isNetworkAvailable)
    {
        super.onNetworkConnected(isNetworkAvailable);
        if (isNetworkAvailable && pendingRetry)
        {
            pendingRetry = false;
            loadTournaments();
        }
    }
}
