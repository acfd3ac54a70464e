package com.mi.android.pocolauncher.assistant.cards.cricket.data;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.receiver.CricketResultRelay;
import com.mi.android.pocolauncher.assistant.cards.cricket.receiver.MatchListReceiver;
import com.mi.android.pocolauncher.assistant.cards.cricket.repository.CricketFetchScheduler;
import com.mi.android.pocolauncher.assistant.cards.cricket.util.CricketUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Process-wide holder of the cricket card's matches. It starts with the cached list, fetches the
 * favourite tournament's matches when asked, and hands results to the one listener set.
 */
public final class CricketLoader implements MatchListReceiver {
    private static volatile CricketLoader instance;

    private final Context context;
    private final CricketResultRelay relay = new CricketResultRelay();
    private Disposable request;

    /**
     * True while a match request is running.
     */
    public boolean refreshing;
    public List<Match> matches;
    public WeakReference<Listener> listenerRef;
    /**
     * Series whose matches are loaded; the stored favourite until another is picked.
     */
    public String tournamentId;

    private CricketLoader(Context context) {
        this.context = context.getApplicationContext();
        relay.setReceiver(this);
        tournamentId = CricketUtils.getFavoriteSeries();
        matches = CricketUtils.parseMatchList(SharedPrefs.getString("cricket_match_list", ""));
    }

    public static CricketLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (CricketLoader.class) {
                if (instance == null) {
                    instance = new CricketLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * The listener is held weakly, so a discarded card is not kept alive.
     */
    public void setListener(Listener listener) {
        listenerRef = listener == null ? null : new WeakReference<>(listener);
    }

    private Listener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    public boolean hasValidData() {
        return matches != null && !matches.isEmpty();
    }

    public List<Match> getData() {
        return matches;
    }

    /**
     * Fetches the matches when forced or when none are held; otherwise shows the held ones.
     * clearCache empties the stored list before the request.
     */
    public void loadMatches(boolean force, boolean clearCache) {
        if (!force && hasValidData()) {
            Listener listener = getListener();
            if (listener != null) {
                listener.showMatches(matches);
            }
            return;
        }
        if (refreshing && !force) {
            return;
        }
        release();
        refreshing = true;
        request = CricketFetchScheduler.fetchMatchList(context, tournamentId, clearCache, relay);
    }

    /**
     * Cancels a running request.
     */
    public void release() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        refreshing = false;
    }

    @Override
    public void onRequestStarted() {
    }

    @Override
    public void onRequestError() {
        refreshing = false;
        // A failed poll keeps the polling going while the last list had a live match.
        CricketCardStore.getInstance(context).schedule();
        Listener listener = getListener();
        if (listener != null) {
            listener.onMatchesLoaded(matches);
        }
    }

    @Override
    public void setPollingGap(long pollingGap) {
        CricketFetchScheduler.getInstance().pollingGap = pollingGap;
    }

    @Override
    public void onMatchListReceived(List<Match> matches, String series, boolean live) {
        refreshing = false;
        this.matches = matches;
        tournamentId = series;
        CricketCardStore.getInstance(context).tracker.onLiveChanged(live);
        Listener listener = getListener();
        if (listener != null) {
            listener.onMatchesLoaded(matches);
        }
    }

    public interface Listener {
        /**
         * The held matches, shown without a request.
         */
        void showMatches(List<Match> matches);

        /**
         * The result of a request; null or empty when it failed or gave nothing.
         */
        void onMatchesLoaded(List<Match> matches);

        /**
         * The held matches were dropped (another tournament was picked); the list must be
         * emptied until the new ones arrive.
         */
        void ensureData();
    }
}
