/*
 * Caches recommended ad items for the search screen and feeds them to a lazily created
 * RecommendAdapter. refresh() starts an ad request when recommendations are enabled, no request is
 * in flight, and the cache is empty or expired; otherwise it pushes the cached list to the
 * adapter. The ad listener wraps each loaded native ad in an AdItem and hands the list to
 * onAdsLoaded. onAdsLoaded clears the loading flag, sets a new expiry and stores the list.
 * getRecommendList() passes the stored list to CommercialUtils.filterByKey, keyed by package name,
 * before returning it.
 */
package com.miui.home.launcher.search.recommend;

import android.content.Context;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.CommercialUtils;
import com.miui.home.launcher.commercial.recommend.model.AdItem;
import com.miui.home.launcher.search.RecommendAdapter;
import com.miui.home.launcher.search.SearchResultMaskView;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RecommendManager {
    /**
     * onAdsLoaded replaces this list rather than merging into it.
     */
    public List<AdItem> recommendList = new ArrayList<>();
    protected Context context;
    /**
     * Set before a request and cleared on each load result, failure or thrown exception, so
     * refresh() does not start a second request while one is pending.
     */
    private boolean isLoading;
    /**
     * Starts at 0, so the cache counts as expired until the first non-empty load.
     */
    private long cacheExpireTime;
    public SearchResultMaskView searchResultMaskView;
    public RecommendAdapter adapter = null;

    public RecommendManager(SearchResultMaskView searchResultMaskView) {
        this.context = MainApplication.getInstance();
        this.searchResultMaskView = searchResultMaskView;
    }

    public final void refresh() {
        if (shouldRequest()) {
            try {
                startRequest();
            } catch (Exception e) {
                // If this were left true after a throw, shouldRequest() would refuse every later
                // request.
                isLoading = false;
                e.printStackTrace();
            }
        } else {
            // No request is needed, so the adapter is refreshed from the cached list and created
            // on first use.
            getAdapter().refreshData();
        }
    }

    private boolean shouldRequest() {
        boolean expired = isCacheExpired();
        // For example, when enabled and idle, a valid but empty cache still triggers a request; a
        // valid, non-empty cache is shown as it is.
        if (isRecommendEnabled() && !isLoading && (expired || recommendList.size() == 0)) {
            new StringBuilder().append("request, because ").append(expired ? "cached data expired" : "no cached data");
            return true;
        }
        return false;
    }

    private boolean isCacheExpired() {
        return System.currentTimeMillis() > cacheExpireTime;
    }

    public final void startRequest() {
        isLoading = true;
        requestAds();
    }

    private void requestAds() {
        AdvertiseManager.INSTANCE.requestIconAdList("1.339.4.3",
                new NativeAdManager.NativeAdListManagerListener() {
                    @Override
                    public final void adLoaded() { }

                    @Override
                    public final void adLoaded(int adCount) {
                        List<INativeAd> nativeAdList;
                        // Reads the loaded ads back using the same id string passed to
                        // requestIconAdList.
                        nativeAdList = AdvertiseManager.INSTANCE.getNativeAdList("1.339.4.3");
                        List<AdItem> adItemList;
                        if (nativeAdList == null) {
                            adItemList = null;
                        } else {
                            adItemList = new ArrayList<>();
                            for (INativeAd ad : nativeAdList) {
                                adItemList.add(new AdItem(ad));
                            }
                        }
                        onAdsLoaded(adItemList);
                    }

                    @Override
                    public final void adImpression(INativeAd arg1) {
                    }

                    @Override
                    public final void adClicked(INativeAd arg1) {
                    }

                    @Override
                    public final void adFailedToLoad(int error) {
                        // Failure is passed on as null, which only clears the loading flag and
                        // keeps the previous cache.
                        onAdsLoaded(null);
                    }

                    @Override
                    public final void adDisliked(INativeAd arg1, int reason) {
                    }
                }, 4);
    }

    protected final void onAdsLoaded(List<AdItem> adItems) {
        isLoading = false;
        // A null or empty result keeps the old list and expiry, so an expired cache causes another
        // request on the next refresh().
        if (adItems == null || adItems.isEmpty()) {
            return;
        }
        // Cached ads stay valid for three hours.
        cacheExpireTime = System.currentTimeMillis() + 10800000L;
        // The list is stored only while MainApplication.getLauncher() is non-null; the expiry
        // above is set in either case.
        if (MainApplication.getLauncher() != null && adItems != null && adItems.size() > 0) {
            recommendList = adItems;
        }
    }

    /**
     * One adapter per manager, created on the first call.
     */
    public final RecommendAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RecommendAdapter(this);
        }
        return adapter;
    }

    public final int getCount() {
        return getRecommendList().size();
    }

    public final void releaseAds() {
        // Undoes the registerView call made when each item was bound in RecommendAdapter.
        Iterator<AdItem> ite = recommendList.iterator();
        while (ite.hasNext()) {
            AdItem item = ite.next();
            item.unregisterView();
        }
    }

    public final List<AdItem> getRecommendList() {
        CommercialUtils.filterByKey(recommendList, new CommercialUtils.KeyProvider() {
            @Override
            public final String getKey(final Object o) {
                // Items are keyed by package name for the filter.
                return ((AdItem) o).packageName;
            }
        });
        return recommendList;
    }

    /**
     * Static, so the check depends only on the ad manager's setting for this id string;
     * shouldRequest() checks it on every refresh.
     */
    public static boolean isRecommendEnabled() {
        return AdvertiseManager.INSTANCE.isRecommendAppsEnabled("1.339.4.3");
    }
}
