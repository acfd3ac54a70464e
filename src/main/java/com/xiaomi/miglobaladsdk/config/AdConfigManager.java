/*
 * Process-wide singleton that loads the mediation ad configuration and answers lookups by
 * placement. refreshConfig sends three MediationConfigProxySdk cloud requests: the DSP ad config,
 * the report config and the log-events config. The ad config goes through updateLocalConfig. A
 * background task picks the network response, the cached text or the default config, caches it and
 * parses it with AdConfigParser. Then, on the main thread, it swaps in the placement map and
 * finishes loading. fetchAdPlacement listeners that arrive before the first load finishes are
 * queued and flushed by finishLoading; later ones are answered at once. Report and log-event
 * results become filters read by the static isReportKeyAllowed, isDspAllowed and isLogEventAllowed
 * checks.
 */
package com.xiaomi.miglobaladsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.ad.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.SharedPrefsHelper;
import com.xiaomi.utils.TaskExecutor;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdConfigManager {
    /**
     * Receives the placement id and that placement's bean list, or null when the placement is not
     * in the loaded config.
     */
    public interface AdConfigListener {
        void onConfigLoaded(String adPosId, List<AdConfigBean> beans);
    }

    /**
     * A fetchAdPlacement request waiting for the first load to finish.
     */
    static class PendingCallback {
        String placementId;
        AdConfigListener callback;

        PendingCallback(String placementId, AdConfigListener callback) {
            this.placementId = placementId;
            this.callback = callback;
        }
    }

    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile AdConfigManager instance;
    private Context context;
    /**
     * Shared default preferences store. It holds the cached config text, the time of the last
     * valid network load and the flag showing the default config was used.
     */
    private static SharedPrefsHelper prefs = new SharedPrefsHelper(SharedPrefsHelper.DEFAULT_PREFS_NAME);
    /**
     * 7,200,000 ms. Unless forced, a network request is skipped while the last valid network load
     * is younger than this.
     */
    private static long cacheDurationMs = 1000 * 60 * 60 * 2; // 2 hours
    private String defaultConfig = null;
    /**
     * When true, shouldRequestConfig always returns false and saveConfigLocally always substitutes
     * defaultConfig.
     */
    private boolean forceUseDefault = false;
    /**
     * Set by finishLoading after the first load attempt, whether or not it succeeded, and never
     * reset here.
     */
    private volatile boolean configLoaded = false;
    /**
     * Cleared only in finishLoading. loadFromLocal and refreshConfigAsync refuse to start while it
     * is set.
     */
    private volatile boolean loading = false;
    /**
     * Appended by addCallback and drained by flushPendingCallbacks, both of which run on the main
     * thread.
     */
    private List<PendingCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Replaced as a whole map, never mutated in place, so a reader sees either the old config or
     * the new one.
     */
    private Map<String, AdConfigParser.PlacementData> placements = new HashMap<>();
    /**
     * Both filters stay null until their cloud config parses, and until then the static checks
     * return false.
     */
    private ReportFilter reportFilter;
    private LogEventFilter logEventFilter;
    /**
     * While true, refreshConfig does nothing outside the app's main process.
     */
    private boolean mainProcessOnly = true;

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Forcing an empty default is rejected because saveConfigLocally would then have no text to
     * load. For example, ("", true) throws, while (null, false) clears the default.
     */
    public void setDefaultConfig(String s, boolean force) {
        if (force && TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException("force is true, default config cannot be null or empty");
        } else {
            defaultConfig = s;
            forceUseDefault = force;
        }
    }

    public void disableMainProcessLimit() {
        mainProcessOnly = false;
    }

    public void enableMainProcessLimit() {
        mainProcessOnly = true;
    }

    /**
     * Does nothing until setContext has been called.
     */
    public void refreshConfig(boolean force) {
        if (context == null) {
            return;
        }
        boolean mainProcess = Commons.isMainProcess(context);
        if (!mainProcess && mainProcessOnly) {
            Log2.debug("ConfigRequest", "this process is not main process");
            return;
        }
        requestReportConfig();
        requestLogEventsConfig();
        // Loads from the cache when the default is forced, or when an earlier network load saved a
        // time but nothing is in memory yet. This makes cached placements available before the
        // network answers.
        if (forceUseDefault || (getLoadedTime() > 0 && !configLoaded)) {
            loadFromLocal();
        }
        // loadFromNetwork sets loading without checking it, so a forced call can overlap a local
        // load already in flight.
        if (force || shouldRequestConfig()) {
            loadFromNetwork();
        }
    }

    /**
     * Unlike refreshConfig, it skips the process check and the report and log-event requests. It
     * checks loading on the calling thread and returns while any load is running.
     */
    public void refreshConfigAsync(final boolean force) {
        if (context == null || loading) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (force || shouldRequestConfig()) {
                    loadFromNetwork();
                }
            }
        });
    }

    private boolean shouldRequestConfig() {
        if (forceUseDefault) {
            return false;
        }
        // With no stored time, getLoadedTime returns 0, so the difference is the whole epoch time
        // and a request is made. If the last load was one hour ago, 3,600,000 < 7,200,000 and the
        // result is false.
        boolean should = (System.currentTimeMillis() - getLoadedTime()) >= cacheDurationMs;
        Log2.debug("ConfigRequest", "should request config: " + should);
        return should;
    }

    /**
     * The listener always runs on the main thread. Before the first load finishes it waits in
     * pendingCallbacks; afterwards it runs during this call or the posted runnable.
     */
    public void fetchAdPlacement(final String placementId, final AdConfigListener callback) {
        if (ThreadHelper.isMainThread()) {
            addCallback(placementId, callback);
        } else {
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    addCallback(placementId, callback);
                }
            });
        }
    }

    /**
     * Returns null for a placement missing from the current map, including before any config has
     * loaded.
     */
    public String getExtraInfo(String placementId) {
        Log2.debug("ConfigRequest", "getExtraInfo: " + placementId);
        if (placements != null && placements.get(placementId) != null) {
            return placements.get(placementId).extraInfo;
        }
        return null;
    }

    /**
     * Returns false for a placement missing from the current map.
     */
    public boolean isBid(String placementId) {
        Log2.debug("ConfigRequest", "isBid->placeId: " + placementId);
        if (placements != null && placements.get(placementId) != null) {
            return placements.get(placementId).bid;
        }
        return false;
    }

    /**
     * Before the first load has finished, this also starts a local load so the queue is flushed
     * even if no refresh was requested. If a load is already running, that load flushes the queue
     * instead.
     */
    private void addCallback(String placementId, AdConfigListener callback) {
        if (configLoaded) {
            dispatchCallback(placementId, callback);
            return;
        }
        loadFromLocal();
        Log2.info("ConfigRequest", "add callback " + placementId);
        // Duplicates are allowed, and each queued entry is dispatched once on flush.
        pendingCallbacks.add(new PendingCallback(placementId, callback));
    }

    private void dispatchCallback(String placementId, AdConfigListener listener) {
        if (listener != null) {
            AdConfigParser.PlacementData adPos = placements.get(placementId);
            Log2.debug("ConfigRequest", "getBeansSync=>adPos= " + adPos);
            // Passes null as the bean list when the placement is unknown, which includes the case
            // where every load failed.
            listener.onConfigLoaded(placementId, adPos != null ? adPos.beans : null);
        }
    }

    private void loadFromLocal() {
        Log2.debug("ConfigRequest", "to load from local");
        // The load already in progress ends in finishLoading, which answers any callbacks queued
        // in the meantime.
        if (loading) {
            Log2.debug("ConfigRequest", "loading from local");
            return;
        }
        loading = true;
        // A null response makes saveConfigLocally fall back to the cached text or the default
        // config.
        updateLocalConfig(null);
    }

    private void loadFromNetwork() {
        Log2.debug("ConfigRequest", "to load from network");
        loading = true;
        // An empty or invalid response still goes through updateLocalConfig(null), so loading is
        // cleared and waiters are answered from the cache. Only a valid response saves the load
        // time, so a failure is retried on the next refresh.
        MediationConfigProxySdk.getCloudConfig(context, 120300, Const.CONFIG_TYPE_DSP, "overseaSdkAd",
                new MediationConfigProxySdk.OnConfigListener() {
                    @Override
                    public void onConfig(String config) {
                        if (TextUtils.isEmpty(config)) {
                            Log2.error("ConfigRequest", "to load from network, request failed");
                            updateLocalConfig(null);
                            return;
                        }
                        String extractConfig = AdConfigParser.extractConfig(config);
                        if (AdConfigParser.isValid(extractConfig)) {
                            saveLoadedTime(System.currentTimeMillis());
                            updateLocalConfig(extractConfig);
                            Log2.debug("ConfigRequest", "to load from network, request success");
                        } else {
                            Log2.error("ConfigRequest", "to load from network, request config failed...response is invalid");
                            updateLocalConfig(null);
                        }
                    }
                });
    }

    /**
     * Preference I/O and parsing run on TaskExecutor. The result is applied on the main thread, so
     * placements and pendingCallbacks change on a single thread.
     */
    private void updateLocalConfig(final String respConfig) {
        Log2.debug("ConfigRequest", "async update config to local sp");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AdConfigParser conf = saveConfigLocally(respConfig);
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log2.debug("ConfigRequest", "update config is success:" + (conf != null));
                        // When parsing fails, the previous placements are kept rather than
                        // cleared.
                        if (conf != null && conf.getPlacements() != null) {
                            placements = conf.getPlacements();
                        }
                        finishLoading();
                    }
                });
            }
        });
    }

    /**
     * Runs after every load attempt, so configLoaded becomes true even when no config could be
     * read.
     */
    private void finishLoading() {
        loading = false;
        configLoaded = true;
        flushPendingCallbacks();
    }

    private void flushPendingCallbacks() {
        // configLoaded is already true at this point, so a listener that calls fetchAdPlacement
        // here is answered directly instead of being added to the list being iterated.
        for (PendingCallback p : pendingCallbacks) {
            if (p.callback != null) {
                dispatchCallback(p.placementId, p.callback);
            }
        }
        pendingCallbacks.clear();
    }

    /**
     * Synchronized on the manager so the background read and write of the cached text do not
     * interleave.
     */
    private synchronized String readCachedConfig(String s) {
        return prefs.getString("miadsdk_config_cache", s);
    }

    private synchronized void writeCachedConfig(String s) {
        prefs.putString("miadsdk_config_cache", s);
    }

    /**
     * Called only after a valid network response; shouldRequestConfig measures the cache age from
     * this time.
     */
    private void saveLoadedTime(long timeMs) {
        prefs.putLong("miadksdk_config_loaded_time", timeMs);
    }

    private long getLoadedTime() {
        return prefs.getLong("miadksdk_config_loaded_time", 0L);
    }

    private boolean isDefaultConfigUsed() {
        return prefs.getBoolean("miadsdk_default_config", false);
    }

    private void saveDefaultConfigFlag(boolean used) {
        prefs.putBoolean("miadsdk_default_config", used);
    }

    /**
     * The text comes from the argument if it is non-empty, otherwise from the cache. The default
     * config replaces it when forced, or when both are empty and the default has not been used
     * yet. The persisted flag means the default fills an empty cache only once; after that, an
     * empty load returns null. For example, on a first run with no network the default is used,
     * flagged and written to the cache, so the next run reads it from the cache. The chosen text
     * is cached even if AdConfigParser.create then returns null.
     */
    private AdConfigParser saveConfigLocally(String respConfig) {
        Log2.debug("ConfigRequest", "updateToLocal");
        String adConfig;
        if (TextUtils.isEmpty(respConfig)) {
            Log2.debug("ConfigRequest", "use last local config");
            adConfig = readCachedConfig("");
        } else {
            adConfig = respConfig;
        }
        // forceUseDefault wins even over a fresh network response.
        if (forceUseDefault || (TextUtils.isEmpty(adConfig) && !TextUtils.isEmpty(defaultConfig) && !isDefaultConfigUsed())) {
            saveDefaultConfigFlag(true);
            Log2.debug("ConfigRequest", "use default config");
            adConfig = defaultConfig;
        }
        if (TextUtils.isEmpty(adConfig)) {
            Log2.error("ConfigRequest", "request server config and default config failed, update config failed");
            return null;
        }
        Log2.debug("ConfigRequest", "save config to sp: " + adConfig);
        writeCachedConfig(adConfig);
        AdConfigParser config = AdConfigParser.create(adConfig);
        boolean b = config != null;
        Log2.debug("ConfigRequest", "config response create success: " + b);
        return config;
    }

    /**
     * 请求report配置信息
     **/
    private void requestReportConfig() {
        // Sent on every refreshConfig call, with no cache-age check.
        Log2.debug("ConfigRequest", "request report config");
        MediationConfigProxySdk.getCloudConfig(context, 120300, Const.CONFIG_TYPE_REPORT, "overseaSdkAd",
                new MediationConfigProxySdk.OnConfigListener() {
                    @Override
                    public void onConfig(String config) {
                        if (TextUtils.isEmpty(config)) {
                            Log2.error("ConfigRequest", "request report config failed");
                            return;
                        }
                        Log2.debug("ConfigRequest", "request report config success");
                        String reportConfig = ReportConfig.extractReportApp(config);
                        // An empty extraction is only logged, because updateReportConfig ignores
                        // empty input.
                        if (TextUtils.isEmpty(reportConfig)) {
                            Log2.error("ConfigRequest", "request report config : analyze json failed");
                        }
                        updateReportConfig(reportConfig);
                    }
                });
    }

    /**
     * Parses off the main thread. The filter is replaced on the main thread only when parsing
     * succeeds, so a failed parse keeps the previous filter.
     */
    private void updateReportConfig(final String app) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        Log2.debug("ConfigRequest", "update report config to local: " + app);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ReportConfig config = ReportConfig.parseReportConfig(app);
                if (config == null) {
                    Log2.error("ConfigRequest", "update report config to local : analyze json failed");
                } else {
                    Log2.debug("ConfigRequest", "update report config to local : analyze json success");
                }
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (config != null) {
                            reportFilter = new ReportFilter(config.getSelectLogKeys(), config.getSelectDsp());
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns false for an empty key or before any report config has been applied.
     */
    public static boolean isReportKeyAllowed(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        ReportFilter rf = getInstance().reportFilter;
        return rf != null && rf.isKeyAllowed(key);
    }

    /**
     * Returns false for an empty DSP name or before any report config has been applied.
     */
    public static boolean isDspAllowed(String dsp) {
        if (TextUtils.isEmpty(dsp)) {
            return false;
        }
        ReportFilter rf = getInstance().reportFilter;
        return rf != null && rf.isDspAllowed(dsp);
    }

    /**
     * Follows the same path as requestReportConfig, but for the list of allowed log-event types,
     * and also runs on every refreshConfig call.
     */
    private void requestLogEventsConfig() {
        Log2.info("ConfigRequest", "request logEvents config");
        MediationConfigProxySdk.getCloudConfig(context, 120300, Const.CONFIG_TYPE_LOGEVENTS, "overseaSdkAd",
                new MediationConfigProxySdk.OnConfigListener() {
                    @Override
                    public void onConfig(String config) {
                        if (TextUtils.isEmpty(config)) {
                            Log2.error("ConfigRequest", "request logEvents config failed");
                            return;
                        }
                        Log2.info("ConfigRequest", "request logEvents config success");
                        String logEventsApp = LogEventsConfig.extractLogEventsApp(config);
                        if (TextUtils.isEmpty(logEventsApp)) {
                            Log2.error("ConfigRequest", "request logEvents config: analyze json failed");
                        }
                        updateLogEventsConfig(logEventsApp);
                    }
                });
    }

    /**
     * A failed parse leaves the previous logEventFilter in place.
     */
    private void updateLogEventsConfig(final String app) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        Log2.info("ConfigRequest", "update logEvents config to local: " + app);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LogEventsConfig config = LogEventsConfig.parseLogEventsConfig(app);
                if (config == null) {
                    Log2.error("ConfigRequest", "update logEvents config to local: analyze json failed");
                } else {
                    Log2.info("ConfigRequest", "update logEvents config to local: analyze json success");
                }
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (config != null) {
                            logEventFilter = new LogEventFilter(config.getLogEvents());
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns false for an empty type or before any log-events config has been applied.
     */
    public static boolean isLogEventAllowed(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        LogEventFilter logEventFilter = getInstance().logEventFilter;
        return logEventFilter != null && logEventFilter.isAllowed(type);
    }

    /**
     * @Description:从等待列表中删除该广告位的回调
     * @Param: [placementId]
     * @Return: void
     */
    public void removeCallback(String placementId) {
        // Every queued entry for the placement is removed, so those listeners are never called
        // when loading finishes.
        if (pendingCallbacks == null || pendingCallbacks.size() <= 0) {
            return;
        }
        Iterator<PendingCallback> iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            PendingCallback next = iterator.next();
            if (next.placementId.equals(placementId)) {
                Log2.info("ConfigRequest", "find and remove callback" + placementId);
                iterator.remove();
            }
        }
    }
}
