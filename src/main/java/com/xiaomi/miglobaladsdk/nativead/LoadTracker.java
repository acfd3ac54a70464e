package com.xiaomi.miglobaladsdk.nativead;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The outcome of each ad network's load in the current round. A network that is still loading, or
 * was not tried, has no result.
 */
class LoadTracker {
    static class LoadResult {
        private final boolean success;

        LoadResult(boolean success) {
            this.success = success;
        }

        boolean isSuccess() {
            return success;
        }
    }

    private final ConcurrentHashMap<String, LoadResult> results = new ConcurrentHashMap<>();

    void reset() {
        results.clear();
    }

    void markLoading(String adType) {
        results.remove(adType);
    }

    /** The failure reason is kept by the caller for the no-fill report. */
    void markResult(String adType, boolean success, String reason) {
        results.put(adType, new LoadResult(success));
    }

    LoadResult getResult(String adType) {
        return adType == null ? null : results.get(adType);
    }
}
