/*
 * Singleton that starts cricket fetches through CricketRepository and keeps the Disposable of the
 * tournament request so it can be cancelled. refreshMatches decides whether a tournament fetch is
 * needed from lastSyncTime, a millisecond timestamp that callers write back when a request starts,
 * and cancelRefresh disposes that pending request. fetchMatchList is static and leaves the
 * returned Disposable to the caller.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.repository;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketLoader;
import com.mi.android.pocolauncher.assistant.cards.cricket.receiver.CricketResultRelay;
import com.mi.android.pocolauncher.assistant.cards.cricket.util.CricketUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import io.reactivex.disposables.Disposable;

public class CricketFetchScheduler
{

    private static volatile CricketFetchScheduler instance;
    public static final String logTag = "b";
    public long pollingGap = 0L;
    public Disposable refreshDisposable;
    private Disposable pollDisposable;
    public long lastSyncTime = 0L;

    private CricketFetchScheduler()
    {
    }

    /**
     * Double-checked lazy creation; the volatile field lets the unlocked first check see a fully
     * built instance.
     */
    public static CricketFetchScheduler getInstance()
    {
        if (instance == null)
        {
            synchronized (CricketLoader.class)
            {
                if (instance == null)
                {
                    instance = new CricketFetchScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * With clearCache the stored match list is emptied first. An empty or null series falls back
     * to the favorite series, which itself defaults to "featured".
     */
    public static Disposable fetchMatchList(Context context, String series, boolean clearCache,
                                   final CricketResultRelay resultRelay)
    {
        if (clearCache)
        {
            SharedPrefs.putString("cricket_match_list", null);
        }
        if (TextUtils.isEmpty(series))
        {
            series = CricketUtils.getFavoriteSeries();
        }
        return CricketRepository.getInstance().fetchMatchesAsync(context, "ACTION_GET_CRICKET_MATCH_LIST",
                series, resultRelay);
    }

    private static Disposable fetchTournaments(Context context,
                                      final CricketResultRelay resultRelay)
    {
        return CricketRepository.getInstance().fetchTournamentsAsync(
                context.getApplicationContext(),
                "ACTION_GET_CRICKET_TOURNAMENT_LIST", resultRelay);
    }

    /**
     * Fetches the tournament list when forced, when no sync has been recorded (0), or when
     * lastSyncTime falls on a different calendar day; otherwise nothing is requested and the
     * previous Disposable stays in place.
     */
    public final void refreshMatches(Context context, boolean force, CricketResultRelay resultRelay)
    {
        // Skip the request when tournaments were already synced today, unless forced
        if (force || this.lastSyncTime == 0L || !CricketUtils.isToday(String.valueOf(this.lastSyncTime)))
            pollDisposable = fetchTournaments(context, resultRelay);
        return;
    }

    /**
     * Nulling the field after dispose makes a second call do nothing.
     */
    public final void cancelRefresh()
    {
        if (pollDisposable != null)
            pollDisposable.dispose();
        pollDisposable = null;
    }
}
