package com.xiaomi.miglobaladsdk.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Per slot: the time of the last page view and the last ad request (its time and trigger id), so
 * a page view can be reported with the time since the request. Either may be cleared to 0 or null.
 */
public class PvReportManager {
    public static class PvRecord {
        private final long requestTime;
        private final String triggerId;

        public PvRecord(long requestTime, String triggerId) {
            this.requestTime = requestTime;
            this.triggerId = triggerId;
        }

        public long getRequestTime() {
            return requestTime;
        }

        public String getTriggerId() {
            return triggerId;
        }
    }

    private static final PvReportManager INSTANCE = new PvReportManager();

    private final Map<String, Long> pvTimes = new HashMap<>();
    private final Map<String, PvRecord> requests = new HashMap<>();

    public static PvReportManager getInstance() {
        return INSTANCE;
    }

    /** Gives the slot a page-view time of 0 unless it has one. */
    public synchronized void initPosId(String posId) {
        if (!pvTimes.containsKey(posId)) {
            pvTimes.put(posId, 0L);
        }
    }

    /** Clears the slot's page-view time and request. */
    public synchronized void resetPosId(String posId) {
        pvTimes.put(posId, 0L);
        requests.remove(posId);
    }

    public synchronized boolean containsPv(String posId) {
        return pvTimes.containsKey(posId);
    }

    public synchronized long getPvTime(String posId) {
        Long time = pvTimes.get(posId);
        return time != null ? time : 0L;
    }

    public synchronized void putPvTime(String posId, long time) {
        pvTimes.put(posId, time);
    }

    public synchronized boolean containsRequest(String posId) {
        return requests.containsKey(posId);
    }

    public synchronized PvRecord getRequestInfo(String posId) {
        return requests.get(posId);
    }

    public synchronized void putRequestInfo(String posId, PvRecord record) {
        requests.put(posId, record);
    }
}
