/*
 * Coordinates native-ad loading for one placement id. A request passes region and switch gates,
 * then fetches config beans asynchronously. It filters them and checks a dislike cool-down stored
 * in SharedPreferences, then starts a limited number of loader requests in config order. Each
 * loader callback records its result in loadTracker and posts a finish check plus a next-issue
 * task. checkIfAllFinished chooses success or failure, and notifyResult sets isFinished, clears
 * the queued tasks and posts the listener callback. getAdList later pulls ready ads from the
 * loaders in weight order, so config beans must have arrived before loads are issued or ads are
 * read.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.AdConfigBean;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;
import com.xiaomi.miglobaladsdk.adloader.AdLoaderAdapter;
import com.xiaomi.miglobaladsdk.adloader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.report.AdReport;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.PvReportManager;
import com.miui.zeus.common.CollectionHelper;
import com.miui.zeus.common.app.ContextHelper;
import com.miui.zeus.logger.Log2;
import com.xiaomi.utils.AdLog;
import com.xiaomi.utils.AdSwitchHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.DeviceUtils;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.TimeoutTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdManagerInternal
        implements NativeAdLoader.AdLoaderListener, INativeAd.IAdOnClickListener, INativeAd.IOnAdDislikedListener {
    /**
     * Used when a normal request's config gives a parallelism of -1; a preload with -1 uses 1
     * instead.
     */
    protected static final int DEFAULT_PARALLELISM_DEGREE = 3;
    private static final String LOG_TAG = "NativeAdManagerInternal";
    /**
     * Prefix joined with the key passed to onConfigLoaded to name the SharedPreferences file, so
     * dislike cool-down state is kept separately per config key.
     */
    private static final String PREFS_KEY = "X-out_";
    /**
     * Keys inside that file: the cool-down length in ms, the disliked flag, and the time the
     * dislike was recorded.
     */
    private static final String PREFS_KEY_TIME_OUT = "XoutTime";
    private static final String PREFS_KEY_FLAG = "IsDisliked";
    private static final String PREFS_KEY_START_TIME = "XoutStartTime";
    private final Context context;
    private final String posId;
    /**
     * Set on each request; it selects the parallelism fallback, is passed to each adapter's
     * setEnabled, and is tagged on every report.
     */
    private boolean isPreload = false;
    /**
     * True when a loader succeeded and every slot before its index was already issued;
     * issueNextTask then skips issuing. Reset in handleConfigBeans for each config delivery.
     */
    private boolean hasNewAd = false;
    private NativeAdManager.NativeAdManagerListener listener;
    // super-parallelism-degree determine how many requests are sent at the same
    // time
    private int dspParallelism;
    /**
     * Running sum of loader ad counts built during one multi-ad pass of checkIfAllFinished; set
     * back to 0 when that pass waits or ends.
     */
    private int dspLoadAdSize;
    /**
     * Count handed to list listeners on success; only notifyAdLoadedWithCount assigns it, and
     * notifyAdLoaded leaves the previous value.
     */
    private int loadedAdCount;
    private String triggerId;
    private List<AdConfigBean> configBeans;
    /**
     * True while no load is in progress; it starts true so the first request proceeds.
     * notifyResult sets it before removing queued tasks, so a task already running sees it and
     * returns.
     */
    private volatile boolean isFinished = true;
    private boolean isDisliked = false;
    /**
     * Only created when more than one load is started at once; while it runs, finish checks keep
     * waiting for types with no result yet.
     */
    private TimeoutTimer priorityTimer = null;
    /**
     * Types removed from every config list before loading, matched case-insensitively; duplicates
     * only repeat a removal that finds nothing.
     */
    private List<String> disabledTypes = new ArrayList<>();
    protected NativeAdLoaderMap adapterManager = new NativeAdLoaderMap();
    /**
     * loadTracker holds the per-type load result, while loadIndexState marks which config indexes
     * have already been issued.
     */
    private LoadTracker loadTracker = new LoadTracker();
    private AdSlotTracker loadIndexState = new AdSlotTracker();
    /**
     * Latest failure reason per ad type, plus an "adSwitch" entry; its string form is sent as the
     * reason of NO_FILL_REASON reports.
     */
    private ConcurrentHashMap<String, String> failReasons = new ConcurrentHashMap<>();
    private AdLoadParams adLoadParams;
    private LoadConfigBean loadConfig;
    /**
     * Each setLoadConfig call with a positive width and height appends a size, and the whole list
     * is exposed to the loaders.
     */
    private List<BannerAdSize> bannerAdSizes = new ArrayList<>();

    private long loadStartTime = 0;

    /**
     * Fallback of 8000 ms, replaced by the first config bean's timeout when the priority timer
     * starts.
     */
    private int timeout = 8 * 1000;

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private long xoutStartTime = 0;
    /**
     * Default of 24 h, that is 86,400,000 ms; a config with xoutMinutes 30 replaces it with
     * 1,800,000 ms.
     */
    private long xoutTime = 24 * 60 * 60 * 1000;
    /**
     * Copied from the bean of the most recently issued load; while true, finish checks don't
     * report success early. biddingTimeoutTask clears it.
     */
    private boolean isBidding = false; // 判断是否包含竞价模型
    /**
     * Taken from loadConfig.adSize; a value above 1 makes checkIfAllFinished count ads across
     * loaders instead of stopping at the first success.
     */
    private int needLoadAdSize; // 需要加载广告个数
    /**
     * Posted after every loader result to start the next unissued config slot, keeping the number
     * of loads in flight topped up.
     */
    private Runnable issueNextTask = new Runnable() {
        @Override
        public void run() {
            if (isFinished) {
                return;
            }
            if (hasNewAd) {
                Log2.debug(LOG_TAG,"optimized skip issueNext");
            } else { // 如果已经有适配器load成功了,(run了onAdLoaded)则不执行
                issueNextLoad();
            }
        }
    };
    /**
     * Run by the priority timer when it expires; it stops waiting for bids and posts a finish
     * check, so a success already held can now be reported.
     */
    private Runnable biddingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log2.debug(LOG_TAG,"Bidding->wait time out for bidding,mIsBid=" + isBidding);
            isBidding = false;
            scheduleFinishCheck("timeout");
        }
    };
    /**
     * A single shared instance, so notifyResult can remove any queued copy with
     * ThreadHelper.remove.
     */
    private Runnable checkFinishTask = new Runnable() {
        @Override
        public void run() {
            checkIfAllFinished();
        }
    };

    public NativeAdManagerInternal(Context context, String posId) {
        // Keeps the application-wide context rather than the one passed in; it is later used to
        // open SharedPreferences and create loaders.
        context = ContextHelper.getAppContext(context);
        this.context = context;
        this.posId = posId;
        // Registers the placement with the page-view reporter and resets its record before any
        // request is made.
        PvReportManager.getInstance().initPosId(posId);
        PvReportManager.getInstance().resetPosId(posId);
    }

    public void addDisabledTypes(List<String> types) {
        if (types != null && !types.isEmpty())
            disabledTypes.addAll(types);
    }

    public void setAdLoadParams(AdLoadParams adLoadParams) {
        this.adLoadParams = adLoadParams;
    }

    /**
     * loadConfig must be non-null because adSize is read at once. is_banner is true for any
     * non-zero width, including a negative one, while a size is only added when both sides are
     * positive.
     */
    public void setLoadConfig(LoadConfigBean loadConfig) {
        this.loadConfig = loadConfig;
        needLoadAdSize = loadConfig.adSize;
        // Creates params when none were set so the extras have somewhere to go; a later
        // setAdLoadParams call would replace them.
        if (adLoadParams == null) {
            adLoadParams = new AdLoadParams();
        }
        adLoadParams.setExposeExtra("is_banner", loadConfig.bannerWidth != 0);
        if (loadConfig.bannerWidth > 0 && loadConfig.bannerHeight > 0) {
            BannerAdSize bannerAdSize = new BannerAdSize(loadConfig.bannerWidth, loadConfig.bannerHeight);
            bannerAdSizes.add(bannerAdSize);
        }
        adLoadParams.setExposeExtra("banner_ad_sizes", bannerAdSizes);
        adLoadParams.setExposeExtra("support_webview", loadConfig.isWebBannerSupported);
    }

    public void setListener(NativeAdManager.NativeAdManagerListener listener) {
        this.listener = listener;
    }

    private void reportEvent(String event) {
        reportEventWithCount(event, 0);
    }

    private void reportEventWithCount(String event, long count) {
        reportEventWithCost(event, count, false);
    }

    /**
     * Every report carries the count under the custom key adsCnt and the current triggerId; with
     * isCost set it also carries the ms elapsed since loadStartTime.
     */
    private void reportEventWithCost(String event, long count, boolean isCost) {
        AdReport.AdReportBuilder builder = new AdReport.AdReportBuilder().setEvent(event).setPreload(isPreload)
                .setPositionId(posId).setCustomKey("adsCnt")
                .setCustomValue(String.valueOf(count)).setTriggerId(triggerId);
        AdReportHelper.report((isCost ? builder.setCost(System.currentTimeMillis() - loadStartTime) : builder)
                .build());
    }

    /**
     * Any Throwable from the request path is logged and swallowed, so callers never see it.
     */
    public void requestAd(boolean isPreload) {
        try {
            requestAdWithExcludes(isPreload, null);
        } catch (Throwable t) {
            Log2.exception(LOG_TAG, "RequestAd error", t);
        }
    }

    public void requestAdWithExcludes(boolean isPreload, String excludePackages) {
        logPosLog("requestAd isPreload: " + isPreload);

        if (adLoadParams == null) {
            adLoadParams = new AdLoadParams();
        }
        // Written on every request, even as null, so a previous request's exclusions don't carry
        // over.
        adLoadParams.setExposeExtra("except_packages", excludePackages);

        // Returns without calling the listener, unlike the switch-off case below.
        if (!Commons.isAdEnableInEURegion(MiAdManager.getContext())) {
            AdLog.logInfo("MIADSDK", "requestAd failed->Personalized ad is disabled in eu region");
            return;
        }
        // When expired, a remote query is started, but this request still reads the current switch
        // state on the next line.
        if (AdSwitchHelper.isExpired()) {
            Log2.debug(LOG_TAG, "AdSwitch expired: new query from remote");
            AdSwitchHelper.queryRemote(context);
        }

        if (AdSwitchHelper.isAdSwitchOff()) {
            Log2.error(LOG_TAG, "requestAd failed->The ad switch is turned off by the user");
            // Fails with code 10014, records the reason and sends a NO_FILL_REASON report with the
            // previous triggerId, because a new one is only obtained further down.
            notifyAdFailed(10014);
            failReasons.put("adSwitch", "adUsersClose");
            AdReportHelper.report(new AdReport.AdReportBuilder().setEvent("NO_FILL_REASON").setPositionId(posId)
                            .setTriggerId(triggerId).setReason(failReasons.toString()).build());
            return;
        }
        AdConfigManager.getInstance().refreshConfigAsync(false);
        // A request within 60 s of an unfinished one is dropped, and the caller gets the earlier
        // load's result. For a load started at t=0, a call at 30,000 ms returns here, while one at
        // 61,000 ms starts over and replaces triggerId and loadStartTime.
        if (!isFinished && System.currentTimeMillis() - loadStartTime < 60000) {
            Log2.debug(LOG_TAG, "wait and reuse for last result");
            return;
        }
        // A fresh trigger id ties all reports of this load together.
        this.triggerId = Commons.obtainTriggerId();
        logPosLog("requestAd mTriggerId: " + triggerId);
        reportEvent("LOAD_AD");
        this.isPreload = isPreload;

        // Cleared before the config fetch, so repeat calls during the fetch hit the reuse check
        // above.
        isFinished = false;
        loadStartTime = System.currentTimeMillis();
        Log2.debug(LOG_TAG, "reportCost： loadStartTime=" + loadStartTime);
        reportPv(loadStartTime, triggerId);

        // The SharedPreferences handle and editor are only opened in this callback, so both stay
        // null until the first config arrives.
        AdConfigManager.getInstance().fetchAdPlacement(posId, new AdConfigManager.AdConfigListener() {
            @Override
            public void onConfigLoaded(String key, List<AdConfigBean> configBeans) {
                if (context != null) {
                    sharedPrefs = context.getSharedPreferences(PREFS_KEY + key, Context.MODE_PRIVATE);
                    if (sharedPrefs != null) {
                        prefsEditor = sharedPrefs.edit();
                        handleConfigBeans(configBeans);
                    }
                }
            }
        });
    }

    /**
     * Decides which record to store for the posId: a new record when none exists or its pv time is
     * 0, and null when the pv time is before this load's start. For example, pvTime 1000 with a
     * load starting at 2000 stores null, while pvTime 3000 stores the new record.
     */
    private void reportPv(long loadStartTime, String triggerId) {
        Log2.debug(LOG_TAG, "processForReportPV： loadStartTime=" + loadStartTime + ", triggerId=" + triggerId);
        PvReportManager pvReportManager = PvReportManager.getInstance();
        PvReportManager.PvRecord tempPvRecord = new PvReportManager.PvRecord(loadStartTime, triggerId);
        if (!pvReportManager.containsPv(posId)) {
            Log2.debug(LOG_TAG, "processForReportPV： pvMap don't contain key " + posId);
            pvReportManager.putRequestInfo(posId, tempPvRecord);
            return;
        }

        long pvTime = pvReportManager.getPvTime(posId);
        Log2.debug(LOG_TAG, "processForReportPV： pvTime: " + pvTime);

        if (pvTime == 0) {
            pvReportManager.putRequestInfo(posId, tempPvRecord);
        } else if (pvTime < loadStartTime) {
            Log2.debug(LOG_TAG, "processForReportPV： pv before loading");
            pvReportManager.putRequestInfo(posId, null);
        } else {
            pvReportManager.putRequestInfo(posId, tempPvRecord);
        }
    }

    /**
     * Null or empty configs fail with 10001. Otherwise disabled types are dropped, loaders are
     * built, types whose loaders failed are dropped, the cool-down is checked, and loads are
     * issued.
     */
    private void handleConfigBeans(List<AdConfigBean> configBeans) {
        if (configBeans == null || configBeans.isEmpty()) {
            Log2.error(LOG_TAG, "the posid: " + posId + " no config, may be has closed");
            notifyAdFailed(10001);
            return;
        }
        // Removes entries from the list received from the config callback itself; if filtering
        // empties it, the check below fails the request.
        for (String type : disabledTypes) {
            boolean isRemove = removeConfigByType(configBeans, type);
            Log2.info(LOG_TAG, "disable type: " + type + " ,posid: " + posId + " ,remove: " + isRemove);
        }
        if (configBeans.isEmpty()) {
            Log2.error(LOG_TAG, "the posid: " + posId
                    + " no config ,may be has closed or remove invalid beans");
            notifyAdFailed(10001);
            return;
        }
        // Builds or updates one loader per config; getFailedAdTypes then names the types whose
        // loaders could not be set up, and those types are removed.
        adapterManager.updateConfigs(context, configBeans);

        StringBuilder sb = new StringBuilder();
        for (String type : adapterManager.getFailedAdTypes()) {
            boolean isRemove = removeConfigByType(configBeans, type);
            sb.setLength(0);
            Log2.debug(LOG_TAG,
                    sb.append("filter invalid ").append(type).append(" ,remove: ").append(isRemove).toString());
        }

        hasNewAd = false;
        this.configBeans = configBeans;
        if (!this.configBeans.isEmpty()) {
            // Cool-down length is taken only from the first remaining bean and stored, so it
            // applies to a dislike recorded earlier as well.
            xoutTime = this.configBeans.get(0).xoutMinutes * 60L * 1000L;
            prefsEditor.putLong(PREFS_KEY_TIME_OUT, xoutTime);
            prefsEditor.commit();
            Log2.debug(LOG_TAG, "Xout get mXoutTime: " + sharedPrefs.getLong(PREFS_KEY_TIME_OUT, xoutTime));
        }

        // Checked after the new length is saved; an active cool-down fails with 10013 and no
        // loader is started.
        if (isXoutActive()) {
            notifyAdFailed(10013);
            Log2.debug(LOG_TAG, "Ad failed to load due to Xout!");
            return;
        }
        issueLoads();
    }

    /**
     * Returns true only while the stored flag is set and the time since the dislike is shorter
     * than the stored length. With a start of 1,000,000, a length of 3,600,000 and now at
     * 2,000,000, it returns true with 2,600,000 ms left. Once the time has passed it clears the
     * stored flag. It returns false while sharedPrefs is still null.
     */
    private boolean isXoutActive() {
        if (sharedPrefs != null) {
            isDisliked = sharedPrefs.getBoolean(PREFS_KEY_FLAG, false);
            Log2.debug(LOG_TAG, "Xout get mIsDisliked: " + isDisliked);
            if (isDisliked) {
                xoutStartTime = sharedPrefs.getLong(PREFS_KEY_START_TIME, 0);
                xoutTime = sharedPrefs.getLong(PREFS_KEY_TIME_OUT, xoutTime);
                long xoutDuration = System.currentTimeMillis() - xoutStartTime;
                if (xoutDuration < xoutTime) {
                    Log2.debug(LOG_TAG, "Xout please try again after " + (xoutTime - xoutDuration) + "ms");
                    return true;
                }
                isDisliked = false;
                prefsEditor.putBoolean(PREFS_KEY_FLAG, isDisliked);
                prefsEditor.commit();
                Log2.debug(LOG_TAG, "Xout onTimeRunOut mIsDisliked: " + sharedPrefs.getBoolean(PREFS_KEY_FLAG, false));
            }
        }
        return false;
    }

    /**
     * Removes every bean whose adType equals type ignoring case, skipping null entries, and
     * reports whether any were removed; a null or empty list or type removes nothing.
     */
    private boolean removeConfigByType(List<AdConfigBean> configBeans, String type) {
        if (configBeans == null || configBeans.isEmpty() || TextUtils.isEmpty(type))
            return false;
        boolean isRemove = false;
        Iterator<AdConfigBean> iterator = configBeans.iterator();
        while (iterator.hasNext()) {
            AdConfigBean adConfigBean = iterator.next();
            if (adConfigBean == null)
                continue;
            if (type.equalsIgnoreCase(adConfigBean.adType)) {
                isRemove = true;
                iterator.remove();
            }
        }
        return isRemove;
    }

    /**
     * Resets both trackers and calls issueNextLoad once per allowed parallel load. With 5 configs
     * and a parallelism of 3, up to three loads start at indexes 0 to 2, unless a slot fails to
     * start and the scan moves further on.
     */
    private void issueLoads() {
        loadTracker.reset();
        loadIndexState.reset(configBeans.size());
        int size = calcLoadSize();
        boolean hasIssue = false;
        logPosLog("is preload: " + isPreload + " ,load size: " + size);
        for (int i = 0; i < size; i++) {
            if (issueNextLoad()) {
                // 至少有一个加载待发起
                hasIssue = true;
            }
        }
        // No load could start at all, so the request fails with 10005 at once.
        if (!hasIssue) {
            // 当发起状态全为false时
            Log2.debug(LOG_TAG, "loadChildAds no-loader was issued");
            notifyAdFailed(10005);
            return;
        }
        // The protection timer only exists when several loads run together; with a single load,
        // finish checks never wait on it.
        if (size > 1) {
            priorityTimer = new TimeoutTimer(biddingTimeoutTask, "PriorityProtectionTimer");
            if (configBeans.size() > 0) {
                timeout = configBeans.get(0).timeout;
                logPosLog("loadChildAds->0timeout= " + timeout);
            }
            logPosLog("loadChildAds->timeout= " + timeout);
            priorityTimer.start(timeout);
        }
    }

    /**
     * DSP并发度为-1时使用默认值
     *
     * @return dsp请求广告的个数
     */
    private int calcLoadSize() {
        // Reads the parallelism from the first bean and caps it by the config count. A preload
        // with -1 and 4 configs gives 1; a normal load with -1 and 2 configs gives min(2, 3) = 2;
        // a parallelism of 5 with 4 configs gives 4. An empty list gives 0.
        if (configBeans != null && !configBeans.isEmpty()) {
            dspParallelism = configBeans.get(0).parallelismDegree;
            if (isPreload) {
                if (dspParallelism == -1) {
                    dspParallelism = 1;
                }
                logPosLog("mIsPreload= " + isPreload + " ,mDspParallelismDegree= " + dspParallelism +
                        "; mConfigBeans.size()" + configBeans.size());
                return Math.min(configBeans.size(), dspParallelism);
            } else {
                if (dspParallelism == -1) {
                    dspParallelism = DEFAULT_PARALLELISM_DEGREE;
                }
                logPosLog("mIsPreload= " + isPreload + " ,mDspParallelismDegree= " + dspParallelism +
                        "; mConfigBeans.size()" + configBeans.size());
                return Math.min(configBeans.size(), dspParallelism);
            }
        }
        return 0;
    }

    /**
     * Scans from index 0 for the first unissued slot. loadAdAt marks a slot used before trying it,
     * so a slot that fails to start is not retried and the scan goes on to the next. Returns false
     * when the load is finished or no slot could start.
     */
    private boolean issueNextLoad() {
        logPosLog("issueToLoadNext index waiting : " + loadIndexState.countAvailable()
                + " ,config size: " + configBeans.size());
        if (isFinished) {
            return false;
        }
        boolean hasIssue = false;
        for (int i = 0; i < configBeans.size(); i++) {
            if (loadIndexState.isSlotUsed(i)) {
                continue;
            }

            hasIssue = loadAdAt(i);
            if (hasIssue) {
                break;
            }
        }
        if(!hasIssue){
            Log2.debug(LOG_TAG, "the load index is last one,remove no callback task");
        }
        return hasIssue;
    }

    /**
     * Returns false for an index out of range, or when setSlotUsed refuses to claim the slot.
     */
    private boolean loadAdAt(int configIndex) {
        if (configIndex < 0 || configIndex >= configBeans.size()) {
            return false;
        }
        if (!loadIndexState.setSlotUsed(configIndex, true)) {
            return false;
        }
        return loadChildAd(configBeans.get(configIndex));
    }

    /**
     * Returns false on devices blocked by canLoadOnDevice. Each issued bean overwrites isBidding,
     * and the type is marked loading before its loader is looked up.
     */
    private boolean loadChildAd(AdConfigBean bean) {
        if (!canLoadOnDevice(bean)) {
            Log2.error(LOG_TAG, "High-end model protection don't need load ad " + bean.adType);
            return false;
        }
        String adType = bean.adType;
        isBidding = bean.isBid;
        logPosLog("to load " + adType + "&Bidding->mIsBid=" + isBidding);
        loadTracker.markLoading(adType);

        // The loader gets this manager as its load, click and dislike listener, and its priority
        // index is the type's current position in configBeans.
        NativeAdLoader adapter = adapterManager.getOrCreateLoader(context, bean);
        if (adapter != null) {
            if (adLoadParams != null) {
                adapter.setLoadParams(adLoadParams);
            }
            adapter.setLoadConfig(loadConfig);
            adapter.setListener(this);
            adapter.setOnAdClickListener(this);
            adapter.setOnAdDislikedListener(this);
            adapter.setPriorityIndex(indexOfPosType(adType));
            adapter.setExtraInfo(triggerId, bean.placementId);
            adapter.setEnabled(isPreload);
            adapter.load();
            logPosLog("requestBean->load ad= " + bean.adType);
            return true;
        }
        // 标志为失败
        onAdFailed(adType, "10005");
        return false;
    }

    /**
     * Returns false only when DeviceUtils.isE10() holds and the config has highEndProtection set.
     */
    private boolean canLoadOnDevice(AdConfigBean config) {
        Log2.debug(LOG_TAG, "device= " + android.os.Build.DEVICE);
        if (DeviceUtils.isE10() && config.highEndProtection)
            return false;
        return true;
    }

    @Override
    public void onAdLoaded(String adType, boolean isHasAd) {
        logPosLog(adType + " load success");
        loadTracker.markResult(adType, true, null);
        int index = indexOfPosType(adType);
        if (allLoadedUpTo(index)) { // 只有前面的适配器都已发起才不执行issueNext
            hasNewAd = true;
        }
        scheduleFinishCheck("ad loaded:" + adType);
        scheduleNextIssue();
    }

    /**
     * True when every config index below index has been issued; with index 0 or -1 the loop never
     * runs and the result is true.
     */
    private boolean allLoadedUpTo(int index) {
        for (int i = 0; i < index; i++) {
            if (!loadIndexState.isSlotUsed(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAdFailed(String adType, String reason) {
        failReasons.put(adType, reason);
        logPosLog(adType + " load fail: " + reason);
        loadTracker.markResult(adType, false, reason);
        scheduleFinishCheck("ad load fail: " + adType);
        scheduleNextIssue();
    }

    @Override
    public void onAdImpression(final INativeAd ad) {
        // Listener callbacks are posted through ThreadHelper, and the listener is read when the
        // task runs, not when the event arrives.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adImpression(ad);
                }
            }
        });
    }

    @Override
    public void onAdClick(final INativeAd ad) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adClicked(ad);
                }
            }
        });
    }

    @Override
    public void onAdDisliked(final INativeAd ad, int feedbackCode) {
        // Persists the disliked flag and its start time, but only when a listener is set; that
        // starts the cool-down checked by later requests and by getAdList.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adDisliked(ad, feedbackCode);
                    isDisliked = true;
                    xoutStartTime = System.currentTimeMillis();
                    prefsEditor.putBoolean(PREFS_KEY_FLAG, isDisliked);
                    prefsEditor.putLong(PREFS_KEY_START_TIME, xoutStartTime);
                    prefsEditor.commit();
                    Log2.debug(LOG_TAG, "Xout onAdDisliked mIsDisliked: "
                            + sharedPrefs.getBoolean(PREFS_KEY_FLAG, false) + ", mXoutStartTime: "
                            + sharedPrefs.getLong(PREFS_KEY_START_TIME, 0));
                }
            }
        });
    }

    /**
     * The check runs later on the ThreadHelper queue, so several results arriving close together
     * each post the same task.
     */
    protected void scheduleFinishCheck(String cause) {
        logPosLog("async check if all finished --> " + cause);
        ThreadHelper.post(checkFinishTask);
    }

    /**
     * True when every configured type has a result and the running sum from the current pass is
     * positive, so its answer depends on when it is called.
     */
    private boolean allDspLoaded() {
        boolean allDspInMap = true;
        for (AdConfigBean bean : configBeans) {
            if (loadTracker.getResult(bean.adType) == null) {
                allDspInMap = false;
                break;
            }
        }
        return allDspInMap && dspLoadAdSize > 0;
    }

    /**
     * Does nothing once finished. Otherwise it either counts ads across loaders or looks for the
     * first success in priority order, then reports a final success or failure once every loader
     * is done.
     */
    protected void checkIfAllFinished() {
        Log2.debug(LOG_TAG, "check finish");

        if (isFinished) {
            Log2.warn(LOG_TAG, "already finished");
            return;
        }
        Log2.debug(LOG_TAG, "checkIfAllFinished needLoadAdSize: " + needLoadAdSize);
        boolean hasAd = false;
        // For example, with needLoadAdSize 3 and loaders holding 2 and then 1 ads, the sum reaches
        // 3 at the second bean and success is reported with 3, unless isBidding holds. If every
        // type has a result but the total is only 2, success is reported with 2.
        if (needLoadAdSize > 1) {
            boolean hasEnoughAds = false;
            for (AdConfigBean bean : configBeans) {
                String type = bean.adType;
                AdLoaderAdapter adapter = adapterManager.getLoader(type);
                if (adapter != null) {
                    dspLoadAdSize += adapter.getCount();
                }
                LoadTracker.LoadResult loadResult = loadTracker.getResult(type);
                if (loadResult == null) {
                    // 假如加载状态为null,且计时器在执行,继续等待
                    if (!(priorityTimer == null || priorityTimer.isTimeout())) {
                        Log2.debug(LOG_TAG, "Still have time, wait for " + type);
                        // The sum is rebuilt from scratch by the next check, so it is cleared
                        // before returning.
                        dspLoadAdSize = 0;
                        return;
                    }
                }
                StringBuilder sb = new StringBuilder();
                Log2.info(LOG_TAG, sb.append(type).append(" checkIfAllFinished allDspLoadAdSize: ")
                        .append(dspLoadAdSize).append(" needLoadAdSize: ").append(needLoadAdSize).toString());
                if (dspLoadAdSize >= needLoadAdSize && !isBidding) {
                    hasEnoughAds = true;
                    Log2.info(LOG_TAG, "checkIfAllFinished meet condition1: EnoughAds");
                    notifyAdLoadedWithCount(needLoadAdSize);
                    // 提前跳出循环
                    break;
                }
            }
            if (allDspLoaded() && !hasEnoughAds) { // 所有请求完成，但总数不足
                Log2.info(LOG_TAG, " checkIfAllFinished meet condition2: AllDspLoaded");
                notifyAdLoadedWithCount(dspLoadAdSize);
            }
            dspLoadAdSize = 0;
        } else {
            // Walks configs in priority order; the first successful type reports success unless
            // bidding, in which case hasAd is kept and the final step below reports it once every
            // loader is done. With A failed and B loaded, success is reported at B.
            for (AdConfigBean bean : configBeans) {
                Log2.info(LOG_TAG, "checkIfAllFinished=>Bidding->mIsBid=" + isBidding + "&dsp=" + bean.adType);
                String type = bean.adType;
                LoadTracker.LoadResult loadResult = loadTracker.getResult(type);
                if (loadResult == null) {
                    // 假如加载状态为null,且计时器在执行,继续等待
                    if (!(priorityTimer == null || priorityTimer.isTimeout())) {
                        Log2.debug(LOG_TAG, "Still have time, wait for " + type);
                        return;
                    }
                }
                // 优先级适配器同步返回广告失败或 load超时 继续向下遍历
                if (loadResult != null && loadResult.isSuccess()) {
                    if (isBidding) {
                        hasAd = true;
                        continue;
                    }
                    Log2.info(LOG_TAG, "checkIfAllFinished=>Bidding->notifyAdLoaded&dsp=" + bean.adType);
                    notifyAdLoaded();
                    hasAd = true;
                    // 有广告就通知成功
                    break;
                }
            }
        }
        Log2.debug(LOG_TAG, "checkIfAllFinished->mIsFinished= " + isFinished);

        // Runs only while no result has been sent and every slot is issued with no loader busy;
        // the re-read of isFinished stops a second result after a success sent in the loop above.
        if (!(isFinished || !allLoadersDone())) {
            if (hasAd) {
                Log2.info(LOG_TAG, "checkIfAllFinished=>all dsp finish load ad,Bidding->notifyAdLoaded&isHasAd=" + hasAd);
                notifyAdLoaded();
            } else {
                if (dspLoadAdSize > 0) {
                    notifyAdLoaded();
                } else {
                    // Nothing loaded, so the request fails with 10002 and the collected per-type
                    // reasons are reported.
                    notifyAdFailed(10002);
                    Log2.error(LOG_TAG, "posid[ " + posId + " ] ," + "NoFillReason: " + failReasons.toString());
                    AdReportHelper.report(new AdReport.AdReportBuilder().setEvent("NO_FILL_REASON")
                                    .setPreload(isPreload).setPositionId(posId).setTriggerId(triggerId)
                                    .setReason(failReasons.toString()).build());
                }
            }
        }
    }

    /**
     * True only when no slot is left to issue and every existing loader for the configured types
     * reports idle.
     */
    protected boolean allLoadersDone() {
        if (loadIndexState.countAvailable() != 0) {
            return false;
        }
        for (AdConfigBean bean : configBeans) {
            String type = bean.adType;
            NativeAdLoader loader = adapterManager.getLoader(type);
            if (loader != null && !loader.isIdle()) {
                return false;
            }
        }
        return true;
    }

    private void scheduleNextIssue() {
        ThreadHelper.post(issueNextTask);
    }

    /**
     * Stores the count first so the posted callback can pass it to list listeners, then reports
     * LOAD_SUCCESS with the count and elapsed time.
     */
    protected void notifyAdLoadedWithCount(int count) {
        loadedAdCount = count;
        logPosLog("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyResult(true, 0);
        reportEventWithCost("LOAD_SUCCESS", count, true);
    }

    protected void notifyAdLoaded() {
        logPosLog("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyResult(true, 0);
        reportEventWithCost("LOAD_SUCCESS", 0, true);
    }

    protected void notifyAdFailed(int errorCode) {
        logPosLog("notifyAdFailed time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyResult(false, errorCode);
    }

    /**
     * Marks the load finished, removes every queued check, bidding and issue task and stops the
     * timer before posting the listener call, so no queued task can report a second result.
     */
    protected void notifyResult(final boolean success, final int errorCode) {
        isFinished = true;
        // 移除待执行的任务
        ThreadHelper.remove(checkFinishTask);
        ThreadHelper.remove(biddingTimeoutTask);
        ThreadHelper.remove(issueNextTask);
        // 关闭保护计时器
        cancelPriorityTimer();
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // 发送结果通知
                if (listener != null) {
                    if (success) {
                        // List listeners receive the stored loadedAdCount; other listeners get the
                        // plain callback.
                        if (listener instanceof NativeAdManager.NativeAdListManagerListener) {
                            ((NativeAdManager.NativeAdListManagerListener) listener).adLoaded(loadedAdCount);
                        } else {
                            listener.adLoaded();
                        }
                    } else {
                        listener.adFailedToLoad(errorCode);
                    }
                }
            }
        });

    }

    /**
     * Cancelling and dropping the reference lets checkIfAllFinished treat a null timer as expired.
     */
    private void cancelPriorityTimer() {
        if (priorityTimer != null) {
            priorityTimer.cancel();
            priorityTimer = null;
        }
    }

    /**
     * 返回一个原生广告
     */
    public INativeAd getAd() {
        // Returns the first ad of getAdList(1), or null when none is available or any Throwable is
        // thrown.
        try {
            logPosLog("getAd");
            List<INativeAd> ads = getAdList(1);
            if (ads != null && !ads.isEmpty()) {
                INativeAd ad = ads.get(0);
                String adName = ad.getAdTypeName();
                logPosLog("getAd, return ad name: " + adName + " ,ad index: " + indexOfPosType(adName));
                return ad;
            }
        } catch (Throwable t) {
            Log2.exception(LOG_TAG, "GetAd error", t);
        }

        return null;
    }

    /**
     * Case-insensitive position in the current config order, or -1 when absent; getAdList re-sorts
     * configBeans, so the index of a type can change afterwards.
     */
    protected int indexOfPosType(String posType) {
        for (int i = 0; i < configBeans.size(); i++) {
            AdConfigBean bean = configBeans.get(i);
            if (bean.adType.equalsIgnoreCase(posType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按权重顺序从各适配器获取指定数量的原生广告
     *
     * @param num 需要的广告个数
     * @return 返回的广告数量可能比预期的少
     */
    public List<INativeAd> getAdList(int num) {
        // Returns an empty list while the cool-down is active or before configs exist. Otherwise
        // it applies weights, then asks each loader in the new order for the remaining count: with
        // num 3, if the first gives 2, the next is asked for 1.
        List<INativeAd> tempAdList = new ArrayList<>();
        try {
            logPosLog("getAdList");
            if (isXoutActive()) {
                return tempAdList;
            }

            if (num <= 0 || configBeans == null || configBeans.isEmpty() || adapterManager == null) {
                reportEvent("GET_AD");
                return tempAdList;
            }
            applyWeights(num);
            // 依次从各适配器获取广告，直到数量足够
            for (AdConfigBean bean : configBeans) {
                Log2.info(LOG_TAG, "dsp=" + bean.adType + "&weight=" + bean.sortWeight);
                AdLoaderAdapter adapter = adapterManager.getLoader(bean.adType);
                if (adapter == null) {
                    continue;
                }
                // The list collected so far is passed along, so each loader can see which ads were
                // already chosen.
                List<INativeAd> adlist = adapter.filterAds(num - tempAdList.size(), tempAdList);
                if (adlist != null && !adlist.isEmpty()) {
                    tempAdList.addAll(adlist);
                    logPosLog("from adapter: " + bean.adType + " ,get ad size: " + adlist.size());
                }
                // 如果广告数量达到预期,直接返回合适数量的广告
                logPosLog("this adList size= " + tempAdList.size());
                if (tempAdList.size() >= num) {
                    break;
                }
            }
            reportEventWithCount("GET_AD", tempAdList.size());
        } catch (Throwable t) {
            Log2.exception(LOG_TAG, "GetAdList error", t);
        }

        return tempAdList;
    }

    /**
     * 根据MI广告返回的权重调整DSP顺序
     *
     * @param numAds 需要返回的广告个数
     */
    private void applyWeights(int numAds) {
        AdLoaderAdapter miLoader = adapterManager.getLoader("mi");
        if (miLoader == null) {
            Log2.error(LOG_TAG, "MiLoader is null");
            return;
        }
        List<INativeAd> adlist = miLoader.getAds(numAds);
        int miWeight = 0;
        Map<String, Integer> weightMap = null;
        if (adlist != null && adlist.size() > 0) {
            miWeight = adlist.get(0).getAdWeight();
            weightMap = adlist.get(0).getDspWeight();
        }
        for (AdConfigBean bean : configBeans) {
            if (bean.adType.equalsIgnoreCase("mi") && miWeight > 0) {
                applyWeight(miWeight, bean);
            } else if (weightMap != null && weightMap.size() > 0) {
                applyWeight(weightMap.get(bean.adType), bean);
            }
        }
        Collections.sort(configBeans);
    }

    /**
     * A null weight, a null bean or a bean without a builder leaves the current sort weight as it
     * is.
     */
    private void applyWeight(Integer weight, AdConfigBean bean) {
        if (null == weight) return;
        if (bean != null && bean.builder != null)
            bean.builder.setSortWeight(weight);
    }

    private void logPosLog(String log) {
        Log2.debug(LOG_TAG, "posid[ " + posId + " ] ," + log);
    }

    private void releaseAdapters() {
        adapterManager.destroyAll();
    }

    /**
     * Destroys every loader, stops the timer and drops the config callback, then polls one ad from
     * each remaining loader and unregisters its view; with no configs it stops after the release
     * step.
     */
    public void destroy() {
        releaseAdapters();
        if (posId != null) {
            release(posId);
        }
        if (CollectionHelper.isEmpty(configBeans)) {
            Log2.error(LOG_TAG, "ConfigBeans is empty");
            return;
        }
        for (AdConfigBean bean : configBeans) {
            if (bean == null) {
                continue;
            }
            String type = bean.adType;
            AdLoaderAdapter loader = adapterManager.getLoader(type);
            if (loader != null) {
                INativeAd nativeAd = loader.pollAd();
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
            }
        }
    }

    /**
     * Only stops the timer and drops the config callback; the loaders are released separately in
     * destroy.
     */
    protected void release(String posId) {
        cancelPriorityTimer();
        AdConfigManager.getInstance().removeCallback(posId);
    }

}
