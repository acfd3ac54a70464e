/*
 * Caches one NativeAdLoader per ad type name for the current list of ad configs. updateConfigs
 * must run first: it drops the cache when the config list changes, then fetches or creates a
 * loader for each config and records the types that produced none. getLoader serves later lookups
 * from that cache, and destroyAll releases every cached loader's listener without emptying the
 * map.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.config.AdConfigBean;
import com.xiaomi.miglobaladsdk.adloader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.adloader.NativeAdLoaderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoaderMap {
    private final Map<String, NativeAdLoader> loaderCache = new HashMap<>();
    private final List<String> failedAdTypeNames = new ArrayList<>();
    private List<AdConfigBean> configBeans = new ArrayList<AdConfigBean>();

    /**
     * Lists match only with equal size and, at each index, the same adType and posId ignoring
     * case, so reordering counts as a change. Example: [(fb, 1)] and [(FB, 1)] match; a null
     * adType or posId on either side makes them differ.
     */
    private boolean isSameConfig(List<AdConfigBean> a, List<AdConfigBean> b) {
        if (a.size() != b.size()) {
            return false;
        }

        for (int i = 0; i < b.size(); i++) {
            AdConfigBean adConfigBeanA = a.get(i);
            AdConfigBean adConfigBeanB = b.get(i);

            if (adConfigBeanA.adType == null || adConfigBeanA.posId == null) {
                return false;
            }

            if (!adConfigBeanA.adType.equalsIgnoreCase(adConfigBeanB.adType) ||
                    !adConfigBeanA.posId.equalsIgnoreCase(adConfigBeanB.posId)) {
                return false;
            }
        }

        return true;
    }

    void updateConfigs(Context context, List<AdConfigBean> newConfigs) {
        // A changed list replaces the stored one and empties the cache, so every loader is created
        // again below; an unchanged list keeps its existing loaders.
        if (!isSameConfig(newConfigs, configBeans)) {
            configBeans = newConfigs;
            loaderCache.clear();
        }

        // The failed list only describes the latest call.
        failedAdTypeNames.clear();
        for (AdConfigBean eachItem : newConfigs) {
            NativeAdLoader loader = getOrCreateLoader(context, eachItem);
            // The result is stored under adType even when null, so getLoader then returns null for
            // that type, and configs sharing an adType share one entry.
            loaderCache.put(eachItem.adType, loader);

            if(loader == null) {
                failedAdTypeNames.add(eachItem.adType);
            }
        }

        Log2.d("NativeAdLoaderMap", "mConfigBeans size: " + newConfigs.size() + " ,mLoaderCacheMap size: " + loaderCache.size());
    }

    NativeAdLoader getOrCreateLoader(Context context, AdConfigBean config) {
        // Null configs, an empty adType and configs whose isValid is false get no loader and are
        // not cached by this method.
        if (config == null || TextUtils.isEmpty(config.adType) || !config.isValid()) {
            return null;
        }

        // containsKey rather than a null check, so a cached null entry is returned as is without
        // calling the factory.
        if (loaderCache.containsKey(config.adType)) {
            return loaderCache.get(config.adType);
        }

        NativeAdLoader loader = (NativeAdLoader) NativeAdLoaderFactory.getInstance().createNativeAd(context, config);
        if (loader != null) {
            loaderCache.put(config.adType, loader);
        }

        return loader;
    }

    public NativeAdLoader getLoader(String adTypeName) {
        if (loaderCache.containsKey(adTypeName)) {
            return loaderCache.get(adTypeName);
        } else {
            return null;
        }
    }

    List<String> getFailedAdTypes() {
        // Returns the live list, which the next updateConfigs clears.
        return failedAdTypeNames;
    }

    public void destroyAll() {
        for (Map.Entry<String, NativeAdLoader> eachItem : loaderCache.entrySet()) {
            String posType = eachItem.getKey();
            NativeAdLoader loader = loaderCache.get(posType);

            if (loader != null) {
                loader.releaseListener();
            }
        }
    }

}
