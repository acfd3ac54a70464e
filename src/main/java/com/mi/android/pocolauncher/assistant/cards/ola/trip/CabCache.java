package com.mi.android.pocolauncher.assistant.cards.ola.trip;

/**
 * Process-wide cab cache. clear() drops it, so the next getInstance starts afresh.
 */
public final class CabCache {
    private static CabCache instance;

    private CabCache() {
    }

    public static synchronized CabCache getInstance() {
        if (instance == null) {
            instance = new CabCache();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }
}
