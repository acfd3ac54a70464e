package com.mi.android.pocolauncher.assistant.cards.cricket.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mi.android.pocolauncher.assistant.cards.cricket.repository.CricketFetchScheduler;

/**
 * Keeps the cricket card's scores current: while the card is shown (between start and stop) and
 * the last list had a live match, the matches are fetched again every polling gap.
 */
public final class CricketCardStore implements Runnable {
    /**
     * Used while the server has given no polling gap.
     */
    private static final long DEFAULT_POLLING_GAP = 60 * 1000L;
    private static volatile CricketCardStore instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean live;

    /**
     * Tells the registered store whether a match is live.
     */
    public final LiveTracker tracker = new LiveTracker();

    private CricketCardStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CricketCardStore getInstance(Context context) {
        if (instance == null) {
            synchronized (CricketCardStore.class) {
                if (instance == null) {
                    instance = new CricketCardStore(context);
                }
            }
        }
        return instance;
    }

    public void start() {
        started = true;
        schedule();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(this);
        tracker.store = null;
    }

    void schedule() {
        handler.removeCallbacks(this);
        if (started && live) {
            long gap = CricketFetchScheduler.getInstance().pollingGap;
            handler.postDelayed(this, gap > 0 ? gap : DEFAULT_POLLING_GAP);
        }
    }

    @Override
    public void run() {
        CricketLoader.getInstance(context).loadMatches(true, false);
    }

    public static final class LiveTracker {
        private CricketCardStore store;

        public void register(CricketCardStore store) {
            this.store = store;
        }

        /**
         * Called with each new match list; polling goes on only while a match is live.
         */
        void onLiveChanged(boolean live) {
            if (store != null) {
                store.live = live;
                store.schedule();
            }
        }
    }
}
