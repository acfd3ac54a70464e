package com.mi.android.pocolauncher.assistant.cards.ola.trip;

/**
 * Process-wide cache of the last location fix that the cab card's LocationReceiver got, so a cab
 * card built later starts its trips there while its own location request is still pending. A fix
 * counts for two minutes, as long as the assistant's stored last location does. clear() drops it,
 * so the next getInstance starts afresh.
 */
public final class CabCache {
    private static final long MAX_AGE_MILLIS = 120000;
    private static CabCache instance;

    private String latitude;
    private String longitude;
    private long fixTime;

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

    public synchronized void putLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        fixTime = System.currentTimeMillis();
    }

    /**
     * {latitude, longitude} of the last fix, or null when none came in the last two minutes.
     */
    public synchronized String[] getLocation() {
        if (latitude == null || System.currentTimeMillis() - fixTime > MAX_AGE_MILLIS) {
            return null;
        }
        return new String[]{latitude, longitude};
    }
}
