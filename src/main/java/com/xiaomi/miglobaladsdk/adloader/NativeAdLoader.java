/*
 * Loads native ads from one ad source through a NativeAdAdapter and keeps them in an in-memory
 * cache that callers drain with pollAd, filterAds or getAds. A load first drops expired ads and
 * answers from the cache when it already holds enough. Otherwise it marks the loader busy, arms a
 * timeout and asks the adapter for ads at one placement id, falling back once to the next id when
 * there are several. Adapter callbacks report the outcome, cache the wrapped ads, clear the busy
 * flag and timeout, then tell the AdLoaderListener. Click, dislike and impression events from
 * cached ads return through this loader to the registered listeners.
 */
package com.xiaomi.miglobaladsdk.adloader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;
import com.xiaomi.miglobaladsdk.nativead.NativeAdWrapper;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.IAdOnClickListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.IOnAdDislikedListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.ImpressionListener;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter.NativeAdapterListener;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.NativeAdJsonConverter;
import com.xiaomi.miglobaladsdk.report.AdReport.AdReportBuilder;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.TimeoutTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeAdLoader implements AdLoaderAdapter, IAdOnClickListener,
        IOnAdDislikedListener, ImpressionListener, NativeAdapterListener {

    private static final String TAG = "NativeAdLoader";
    private static final int DEFAULT_LOAD_TIME_OUT = 8000;

    private Context context;
    private String positionId;
    private int timeoutMillis = DEFAULT_LOAD_TIME_OUT;
    /**
     * Counts every placement request across all loads and is never reset, so requests rotate
     * through placementIds and a new load starts at the id after the last one tried.
     */
    private int placementIndex = 0;
    private int priorityIndex = 0;
    /**
     * Sent with each load report as the preload flag; it has no other effect in this class.
     */
    private boolean enabled;
    /**
     * Placement requests still allowed in the current load: 2 when there are several placement ids
     * and 1 otherwise, decremented before each request; a failure with none left ends the load.
     */
    private int pendingRequests = 1;
    /**
     * Ad count passed to the adapter as load_size for every request in the current load.
     */
    private int loadSize = 1;
    private String reportPackageName = null;
    private String currentPlacementId;  //当前load的ssp广告id
    /**
     * Non-null only while a load's timeout is armed; cancelTimeout clears it so the next load
     * starts a fresh timer.
     */
    private TimeoutTimer timeoutTimer = null;
    private final String[] placementIds;//所有ssp广告id
    private Map<String, Object> extraParams;
    private NativeAdAdapter adapter;
    private LoadConfigBean loadConfig;
    private AdLoadParams loadParams;
    private AdLoaderListener listener;
    private IAdOnClickListener clickListener = null;
    private IOnAdDislikedListener dislikeListener = null;
    /**
     * Holds NativeAdWrapper objects in arrival order; pollAd hands out the oldest first.
     */
    private List<INativeAd> adCache = new ArrayList<INativeAd>();
    private String extraTag, extraValue;
    /**
     * False from the start of a network load until a success, final failure or timeout; while
     * false, further loads are ignored.
     */
    private boolean idle = true;
    /**
     * Start of the current load, used for the latency in each load report.
     */
    private long loadStartTime = 0;

    /**
     * Receives load outcomes; onAdLoaded's cached flag is true only when the cache already held
     * enough ads and no request was made.
     */
    public interface AdLoaderListener {
        void onAdLoaded(String templateName, boolean cached);

        void onAdFailed(String templateName, String errorCode);

        void onAdImpression(INativeAd ad);
    }

    /**
     * With the adapter key type "fb" the key list is split on commas into separate placement ids,
     * so "a,b" gives two; any other type keeps the whole string as one id. A null or empty list
     * leaves placementIds null, and every load then fails at once.
     */
    NativeAdLoader(Context context, String positionId, String adTypeName,
            String adKeyListGlobal, int timeoutMillis,
            NativeAdAdapter adapter) {
        this.context = context;
        this.positionId = positionId;
        this.reportPackageName = adTypeName;
        this.timeoutMillis = timeoutMillis;
        this.adapter = adapter;

        if (!TextUtils.isEmpty(adKeyListGlobal)) {
            if ("fb".equals(adapter.getAdKeyType())) {
                this.placementIds = adKeyListGlobal.split(",");
            } else {
                this.placementIds = new String[]{adKeyListGlobal};
            }
        } else {
            this.placementIds = null;
        }


    }

    public void setPriorityIndex(int priorityIndex) {
        this.priorityIndex = priorityIndex;
    }

    public void setLoadParams(AdLoadParams loadParams) {
        this.loadParams = loadParams;
    }

    public void setLoadConfig(LoadConfigBean config) {
        this.loadConfig = config;
    }

    public void setExtraInfo(String dctrigger, String dcid) {
        this.extraTag = dctrigger;
        this.extraValue = dcid;
    }

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public void setOnAdClickListener(IAdOnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnAdDislikedListener(IOnAdDislikedListener listener) {
        this.dislikeListener = listener;
    }

    public boolean isIdle() {
        return idle;
    }

    public String getReportPackageName() {
        return reportPackageName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Asks for the configured adSize when it is above 1 and for a single ad otherwise, so a null
     * config and an adSize of 0 both mean 1.
     */
    public void load() {
        if (loadConfig != null && loadConfig.adSize > 1) {
            loadAds(loadConfig.adSize);
        } else {
            loadAds(1);
        }
    }

    private void loadAds(int requestSize) {
        if (null == placementIds || placementIds.length == 0) {
            if (listener != null) {
                listener.onAdFailed(getReportPackageName(), "ssp adtype configured incorrectly");
            }
        } else {
            // Expired ads are dropped first so they don't count toward the cache check.
            removeExpiredAds(adCache);
            if (adCache.size() >= requestSize) {
                Log2.debug(TAG, "real to load " + getReportPackageName() + " fail" + ", adLoad has cache enough, cache size: " + adCache.size());
                if (listener != null) {
                    listener.onAdLoaded(getReportPackageName(), true);
                }
                return;
            } else if (adCache.size() > 0) {
                Log2.debug(TAG, "real to load " + getReportPackageName() + ", adLoad has cache but not enough, cache size: " + adCache.size());
            }

            // A load already in flight makes this call return without any listener callback; the
            // caller gets the outcome of the running load.
            if (!idle) {

                Log2.debug(TAG, "real to load " + getReportPackageName() + " fail" + ", mLoaded=" + idle);
                return;
            }

            Log2.info(TAG, "real to load " + getReportPackageName() + "&load timeout is: " + timeoutMillis);
            // Requests the shortfall but never fewer than the adapter's default: with requestSize
            // 3, one cached ad and a default of 2, max(2, 2) asks for 2; with a default of 4 it
            // asks for 4.
            loadSize = Math.max((requestSize - adCache.size()), adapter.getDefaultLoadNum());
            // Several placement ids allow one retry on the next id after a failure; more than two
            // ids still give only two attempts per load.
            pendingRequests = placementIds.length > 1 ? 2 : 1;
            idle = false;
            loadStartTime = System.currentTimeMillis();

            Log2.debug(TAG, "posid[ " + positionId + " ] ,load->mLoaderTimerOutTask= " + timeoutTimer);
            // One timer covers the whole load, including the fallback request; it fires through
            // TimeoutTask if no final callback arrives within timeoutMillis.
            if (timeoutTimer == null) {
                TimeoutTask timeoutTask = new TimeoutTask(this);
                this.timeoutTimer = new TimeoutTimer(timeoutTask, "Loader_Timeout");
                Log2.debug(TAG, "load->timeout= " + timeoutMillis);
                this.timeoutTimer.start(timeoutMillis);
            }
            requestAd();
        }
    }

    /**
     * Picks the next placement id round robin, rebuilds extraParams for it and starts the adapter
     * load; with ids [a, b, c] and placementIndex 4 it uses index 1, b. The listener is set again
     * before each load so adapter callbacks reach this loader.
     */
    private void requestAd() {
        pendingRequests--;
        int index = placementIndex % placementIds.length;
        String placementId = placementIds[index];
        currentPlacementId = placementId;
        placementIndex++;

        // extraParams is replaced here and later read by cacheAd, so ads are wrapped with the
        // parameters of the request that loaded them.
        extraParams = buildLoadParams(loadSize, placementId);
        adapter.setNativeAdAdapterListener(this);
        adapter.loadNativeAd(context, extraParams);
    }

    /**
     * Builds the map the adapter reads; optional entries come from loadParams, and the
     * instream-video and banner entries appear only when loadParams marks the load as that kind.
     */
    private Map<String, Object> buildLoadParams(int count, String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("positionid", positionId);
        params.put("placementid", id);
        params.put("load_size", count);
        params.put("report_pkg_name", reportPackageName);

        long cacheTime = adapter.getDefaultCacheTime();
        // Cache times at or below 30 minutes are set to exactly 30 minutes: an adapter default of
        // 600,000 ms becomes 1,800,000 ms.
        if (cacheTime <= 30 * 60 * 1000) {
            Log2.warn(TAG, "default cache time to low: " + cacheTime + " reset to 30min");
            cacheTime = 30 * 60 * 1000l;
        }
        params.put("cache_time", cacheTime);
        params.put("load_config_adapter", loadConfig);

        if (null != loadParams) {
            // cm_check_view is the inverse of the ignore-view setting and is true when there are
            // no load params.
            params.put("cm_check_view", !loadParams.getReportShowIgnoreView());
            params.put("FILTER_ADMOB_INSTALL_AD", loadParams.isFilterAdmobInstallAd());
            params.put("FILTER_ADMOB_CONTENT_AD", loadParams.isFilterAdmobContentAd());
            params.put("extra_object", loadParams.getExtraObject());
            params.put("except_packages", loadParams.getExceptPackages());
            if (loadParams.isInstreamVideo()) {
                params.put("ad_container_view", loadParams.getContainerView());
                params.put("container_width", loadParams.getContainerWidth());
                params.put("container_height", loadParams.getContainerHeight());
            }
            if (loadParams.isBannerAd()) {
                params.put("support_webview", loadParams.getWebViewBannerSupported());
                params.put("banner_ad_sizes", loadParams.getAdSizes());
            }
        } else {
            params.put("cm_check_view", true);
        }
        return params;
    }

    /**
     * Reports the single ad, frees the loader, caches the ad and stops the timeout before
     * notifying, so a listener that calls load again from onAdLoaded is not turned away as busy.
     */
    @Override
    public void onAdapterLoaded(INativeAd ad) {
        Log2.info(TAG, "onAdapterLoaded->adTypeName=" + getReportPackageName() + ", ad: " + ad);

        List<INativeAd> ads = new ArrayList<INativeAd>();
        ads.add(ad);
        reportLoad(ads, "", null, null);

        idle = true;
        cacheAd(ad);
        cancelTimeout();

        if (listener != null) {
            listener.onAdLoaded(getReportPackageName(), false);
        }
    }

    /**
     * Same sequence as the single-ad callback for a batch; a null or empty list still ends the
     * load as a success with nothing cached.
     */
    @Override
    public void onAdapterLoaded(List<INativeAd> ads) {
        reportLoad(ads, "", null, null);
        idle = true;
        cacheAds(ads);
        cancelTimeout();

        if (listener != null) {
            listener.onAdLoaded(getReportPackageName(), false);
        }
    }

    /**
     * Each failure is reported; while requests remain, the next placement id is tried with the
     * same load size and timer, otherwise the load ends and the listener gets the error code.
     * Trace with ids [a, b]: loadAds sets 2, requesting a leaves 1, a's failure requests b leaving
     * 0, and b's failure ends the load.
     */
    @Override
    public void onAdapterFailed(List<INativeAd> ads, String errorCode, String errorInfo, String testFlag) {
        reportLoad(ads, errorCode, errorInfo, testFlag);

        if (pendingRequests <= 0) {
            idle = true;
            cancelTimeout();
            if (listener != null) {
                listener.onAdFailed(getReportPackageName(), errorCode);
            }
        } else {
            requestAd();
        }
    }

    private void cacheAds(List<INativeAd> ads) {
        if (ads != null && !ads.isEmpty()) {
            for (INativeAd ad : ads) {
                cacheAd(ad);
            }
        }
    }

    /**
     * Wraps the ad with this loader as its click, dislike and impression listener, so those events
     * return through onAdClick, onAdDisliked and onLoggingImpression. The cast requires adapters
     * to deliver BaseNativeAd objects, and an ad whose title equals a cached ad's non-empty title
     * is dropped.
     */
    private void cacheAd(INativeAd ad) {
        if (ad == null) {
            return;
        }
        Log2.debug(TAG, "adload load.end.adloaded(" + getReportPackageName() + ") title:" + ad.getAdTitle());
        // Writes into the shared extraParams map, so every wrapper from the same request sees this
        // entry.
        extraParams.put("ad_type_name", getReportPackageName());

        NativeAdWrapper adWrapper = new NativeAdWrapper(
                extraParams, (BaseNativeAd) ad, this, this, this);
        adWrapper.setAdPriorityIndex(priorityIndex);
        adWrapper.setTriggerId(extraTag);
        adWrapper.setDcId(extraValue);

        if (!isSameAd(adWrapper, adCache)) {
            adCache.add(adWrapper);
        }
    }

    private void cancelTimeout() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    /**
     * Removes and returns the oldest unexpired cached ad, or null when none is left.
     */
    @Override
    public INativeAd pollAd() {
        removeExpiredAds(adCache);
        return !adCache.isEmpty() ? adCache.remove(0) : null;
    }

    /**
     * Takes up to count unexpired cached ads whose titles match none in ads, in cache order, and
     * removes them from the cache; ads with matching titles stay cached. Because the size check
     * follows the add, a count of 0 still returns the first unmatched ad.
     */
    @Override
    public List<INativeAd> filterAds(int count, List<INativeAd> ads) {
        removeExpiredAds(adCache);
        List<INativeAd> filterAds = new ArrayList<INativeAd>();
        INativeAd inativeAd;
        for (int i = 0; i < adCache.size(); i++) {
            inativeAd = adCache.get(i);
            if (!isSameAd(inativeAd, ads)) {
                filterAds.add(inativeAd);
            }
            if (filterAds.size() >= count) {
                break;
            }
        }
        adCache.removeAll(filterAds);
        return filterAds;
    }

    /**
     * Returns up to count cached ads without removing them or dropping expired ones; as in
     * filterAds, a count of 0 still yields one ad when the cache is not empty.
     */
    @Override
    public List<INativeAd> getAds(int count) {
        List<INativeAd> getAds = new ArrayList<INativeAd>();
        INativeAd inativeAd;
        for (int i = 0; i < adCache.size(); i++) {
            inativeAd = adCache.get(i);
            getAds.add(inativeAd);
            if (getAds.size() >= count) {
                break;
            }
        }
        return getAds;
    }

    @Override
    public int getCount() {
        // Includes expired ads that no load or poll has removed yet.
        return adCache != null ? adCache.size() : 0;
    }

    /**
     * Ads count as the same only by title: a null list, or a list whose titles are all empty,
     * never matches.
     */
    private boolean isSameAd(INativeAd ad, List<INativeAd> ads) {
        if (null == ads) {
            Log2.debug(TAG, "isSameAd false,INativeAds = null");
            return false;
        }
        for (INativeAd other : ads) {
            if (!TextUtils.isEmpty(other.getAdTitle())) {
                if (other.getAdTitle().equals(ad.getAdTitle())) {
                    Log2.debug(TAG, "is same ad: " + other.getAdTitle());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null entries are removed along with expired ones.
     */
    private void removeExpiredAds(List<INativeAd> ads) {
        if (null == ads || ads.size() == 0) {
            return;
        }
        Iterator<INativeAd> iterator = ads.iterator();

        while (iterator.hasNext()) {
            INativeAd ad = iterator.next();
            if (null == ad || ad.hasExpired()) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onLoggingImpression(INativeAd ad) {
        if (listener != null) {
            listener.onAdImpression(ad);
        }
    }

    @Override
    public void onAdClick(INativeAd ad) {
        if (clickListener != null) {
            clickListener.onAdClick(ad);
        }
    }

    @Override
    public void onAdDisliked(INativeAd ad, int code) {
        if (dislikeListener != null) {
            dislikeListener.onAdDisliked(ad, code);
        }
    }

    /**
     * Sends one load event per adapter callback; the local loadSize is the number of ads in this
     * callback, not the requested size. errorCode must not be null, and an empty string marks
     * success.
     */
    private void reportLoad(List<INativeAd> ads, String errorCode, String msg,
            String testAd) {
        long loadSize = (ads == null) ? 0 : ads.size();
        // Error code "10015" is reported as DOWNLOAD_FAILED; every other code, success included,
        // as DSP_LOAD.
        String eventName = errorCode.equals("10015")
                ? "DOWNLOAD_FAILED"
                : "DSP_LOAD";
        AdReportHelper.report(new AdReportBuilder()
                .setEvent(eventName)
                .setPreload(enabled)
                .setPositionId(positionId)
                .setAdType(getReportPackageName())
                .setTriggerId(extraTag)
                .setLoadLatency(System.currentTimeMillis() - loadStartTime)
                .setAdsCount(Long.valueOf(loadSize))
                .setPlacementId(currentPlacementId)
                .setError(errorCode)
                .setErrorInfo(msg)
                .setAdInfo(formatAdInfo(ads))
                .setBlackListAd(formatAdInfoForError(ads, errorCode))
                .setDcId(extraValue)
                .setAccType(resolveTestFlag(ads, testAd))
                .build());
    }

    /**
     * Serializes the ads only when the first ad's type name passes AdConfigManager.isDspAllowed;
     * later ads' types are not checked. Null, empty or disallowed lists give an empty string.
     */
    public String formatAdInfo(List<INativeAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return "";
        }

        // 只管理一需要监管类型get
        INativeAd first_ad = ads.get(0);
        if (!AdConfigManager.isDspAllowed(first_ad.getAdTypeName())) {
            return "";
        }
        return NativeAdJsonConverter.toJsonArray(ads);
    }

    /**
     * Fills the report's blacklist field only for error code "10011" with a non-empty list; every
     * other case gives an empty string.
     */
    public String formatAdInfoForError(List<INativeAd> ads, String errorCode) {
        if (ads == null || ads.isEmpty()) {
            return "";
        }
        if (!TextUtils.equals(errorCode, "10011")) {
            return "";
        }
        return NativeAdJsonConverter.toJsonArray(ads);
    }

    /**
     * The first ad's isTestAd wins; without ads the adapter's flag string is used, and a null or
     * empty flag becomes "false".
     */
    private String resolveTestFlag(List<INativeAd> ads, String testAd) {
        if (ads != null && !ads.isEmpty()) {
            return Boolean.toString(ads.get(0).isTestAd());
        }
        return TextUtils.isEmpty(testAd) ? Boolean.toString(false) : testAd;
    }

    /**
     * Holds the loader weakly so a pending timer does not keep it alive. When it fires it posts to
     * ThreadHelper, zeroes pendingRequests so onAdapterFailed skips the fallback id, and fails the
     * load with error "8 timeout"; nothing happens if the loader was already collected.
     */
    static class TimeoutTask implements Runnable {

        private WeakReference<NativeAdLoader> owner;

        TimeoutTask(NativeAdLoader loader) {
            this.owner = new WeakReference<NativeAdLoader>(loader);
        }

        @Override
        public void run() {
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    NativeAdLoader loader = owner.get();
                    if (null != loader) {
                        Log2.debug(TAG, loader.getReportPackageName() + " no callback timeout");
                        loader.pendingRequests = 0;
                        loader.onAdapterFailed(null, "8 timeout", null, null);
                    }
                }
            });
        }
    }

    /**
     * Delegates to the adapter's removeAdapterListener; requestAd sets the listener again on the
     * next request.
     */
    public void releaseListener() {
        adapter.removeAdapterListener();
    }

    public void resume() {
        if (adapter != null) {
            adapter.handleOnResume();
        }
    }
}
