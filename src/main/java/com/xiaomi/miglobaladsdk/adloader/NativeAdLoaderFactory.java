/*
 * Turns an ad configuration entry into a NativeAdLoader by choosing an adapter class that was
 * registered under the ad type's prefix, then creating that adapter by reflection. Callers
 * register prefix-to-class-name pairs on the lazily created singleton. createNativeAd splits
 * adType on "_", lowercases the first part and looks up the class name. It wraps the new adapter
 * with the config's position id, placement id and timeout. Any failure returns null rather than
 * throwing.
 */
package com.xiaomi.miglobaladsdk.adloader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.config.AdConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeAdLoaderFactory {
    private static NativeAdLoaderFactory instance;
    /**
     * Maps a type prefix to a fully qualified adapter class name. Lookups use the lowercased
     * prefix, so a key registered with uppercase letters is never matched.
     */
    private final Map<String, String> adapterClassNames = new HashMap();

    private NativeAdLoaderFactory() {
    }

    public static NativeAdLoaderFactory getInstance() {
        if (instance == null) {
            synchronized (NativeAdLoaderFactory.class) {
                if (instance == null) {
                    instance = new NativeAdLoaderFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The first registration for a key wins: if the key is already present, the existing class
     * name is kept and false is returned.
     */
    public boolean registerAdapter(String str, String str2) {
        if (this.adapterClassNames.containsKey(str)) {
            return false;
        }
        this.adapterClassNames.put(str, str2);
        return true;
    }

    /**
     * Returns a NativeAdLoader typed as Object, or null. For example, adType "abc_native" splits
     * into ["abc", "native"], so the key "abc" selects the adapter.
     */
    public Object createNativeAd(Context context, AdConfigBean adConfigBean) {
        if (adConfigBean == null || TextUtils.isEmpty(adConfigBean.adType)) {
            return null;
        }
        try {
            String[] split = adConfigBean.adType.split("_");
            // A non-empty adType gives an empty array only when it is made of underscores alone,
            // e.g. "__", because split drops trailing empty strings.
            if (split.length == 0) {
                Log2.debug(NativeAdLoaderFactory.class.getSimpleName(), "config type: " + adConfigBean.adType + " ,has error");
                return null;
            }
            String lowerCase = split[0].toLowerCase(Locale.ROOT);
            String positionId = String.valueOf(adConfigBean.posId);
            String placementId = adConfigBean.placementId;
            String adType = adConfigBean.adType;
            int timeout = adConfigBean.timeout;
            boolean isClosed = !adConfigBean.enabled;
            // A disabled config is rejected before the adapter lookup, so no adapter class is
            // loaded for it.
            if (isClosed) {
                Log2.warn(NativeAdLoaderFactory.class.getSimpleName(), "cloud server isClosed = ".concat(String.valueOf(isClosed)));
                return null;
            }
            Object fetchNativeAdapter;
            if (this.adapterClassNames.containsKey(lowerCase)) {
                String simpleName = NativeAdLoaderFactory.class.getSimpleName();
                StringBuilder sb = new StringBuilder("create NativeAdapter: ");
                sb.append(adType);
                sb.append(" [ adapterName: ");
                sb.append(lowerCase);
                sb.append("]");
                Log2.debug(simpleName, sb.toString());
                // Gives null if reflection fails. If the class is not a NativeAdAdapter, the cast
                // below throws ClassCastException, which the catch logs.
                fetchNativeAdapter = instantiateAdapter(this.adapterClassNames.get(lowerCase));
            } else {
                Log2.error(NativeAdLoaderFactory.class.getSimpleName(), "unmatched native ad type: ".concat(String.valueOf(adType)));
                fetchNativeAdapter = null;
            }
            if (fetchNativeAdapter != null) {
                return new NativeAdLoader(context, positionId, adType, placementId, timeout, (NativeAdAdapter) fetchNativeAdapter);
            }
            return null;
        } catch (Exception e) {
            Log2.error(NativeAdLoaderFactory.class.getSimpleName(), e.toString());
            return null;
        }
    }

    /**
     * Loads the class by name and calls its public no-argument constructor. A missing class, a
     * missing public no-argument constructor or a throwing constructor is logged and yields null.
     */
    private static Object instantiateAdapter(String className) {
        Object obj;
        try {
            Class<?> cls = Class.forName(className);
            Class[] clsArr = new Class[0];
            Object[] objArr = new Object[0];
            obj = cls.getConstructor(clsArr).newInstance(objArr);
        } catch (Exception e) {
            Log2.error(NativeAdLoaderFactory.class.getSimpleName(), e.toString());
            obj = null;
        }
        return obj;
    }
}
