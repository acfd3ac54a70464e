/*
 * Holds loader options in an untyped map filled through setExposeExtra. Each typed getter reads
 * its key and checks the value's runtime type, so a value stored with the wrong type counts as
 * absent: container_width set to 300L (a Long) reads as 0. The extra object is stored apart from
 * the map and returned as given.
 */
package com.xiaomi.miglobaladsdk;

import android.view.View;

import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Options of one ad slot's loads, kept as named extras, plus one extra object (usually the host's
 * callback) that reaches the network adapters. Getters give false, 0 or null for extras never set.
 */
public class AdLoadParams {
    private static final String KEY_IS_BANNER = "is_banner";
    private static final String KEY_BANNER_AD_SIZES = "banner_ad_sizes";
    private static final String KEY_WEBVIEW_SUPPORTED = "support_webview";
    private static final String KEY_EXCEPT_PACKAGES = "except_packages";
    private static final String KEY_IS_INSTREAM = "is_instream";
    private static final String KEY_AD_CONTAINER_VIEW = "ad_container_view";
    private static final String KEY_CONTAINER_WIDTH = "container_width";
    private static final String KEY_CONTAINER_HEIGHT = "container_height";
    private static final String KEY_REPORT_SHOW_IGNORE_VIEW = "report_show_ignore_view";
    private static final String KEY_FILTER_ADMOB_INSTALL_AD = "FILTER_ADMOB_INSTALL_AD";
    private static final String KEY_FILTER_ADMOB_CONTENT_AD = "FILTER_ADMOB_CONTENT_AD";

    /**
     * The keys are the constants above. Setting a key again replaces its value, and a stored null
     * reads the same as an unset key.
     */
    private final Map<String, Object> exposeExtras = new HashMap<>();
    private Object extraObject;

    public void setExposeExtra(String key, Object value) {
        exposeExtras.put(key, value);
    }

    public void setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    /** True when impressions are to be reported without checking that the view is shown. */
    public boolean getReportShowIgnoreView() {
        return getBoolean(KEY_REPORT_SHOW_IGNORE_VIEW, false);
    }

    public boolean isFilterAdmobInstallAd() {
        return getBoolean(KEY_FILTER_ADMOB_INSTALL_AD, false);
    }

    public boolean isFilterAdmobContentAd() {
        return getBoolean(KEY_FILTER_ADMOB_CONTENT_AD, false);
    }

    public String getExceptPackages() {
        Object value = exposeExtras.get(KEY_EXCEPT_PACKAGES);
        // The text is returned unparsed, and null is returned when the value is absent or is not a
        // String.
        return value instanceof String ? (String) value : null;
    }

    public boolean isInstreamVideo() {
        return getBoolean(KEY_IS_INSTREAM, false);
    }

    public View getContainerView() {
        Object value = exposeExtras.get(KEY_AD_CONTAINER_VIEW);
        return value instanceof View ? (View) value : null;
    }

    public int getContainerWidth() {
        return getInt(KEY_CONTAINER_WIDTH);
    }

    public int getContainerHeight() {
        return getInt(KEY_CONTAINER_HEIGHT);
    }

    public boolean isBannerAd() {
        return getBoolean(KEY_IS_BANNER, false);
    }

    /** WebView banners are allowed unless the extra says otherwise. */
    public boolean getWebViewBannerSupported() {
        return getBoolean(KEY_WEBVIEW_SUPPORTED, true);
    }

    @SuppressWarnings("unchecked")
    public List<BannerAdSize> getAdSizes() {
        Object value = exposeExtras.get(KEY_BANNER_AD_SIZES);
        // Only the outer type is checked. The stored list itself is returned, not a copy, so
        // changes made to it show in later calls.
        return value instanceof List ? (List<BannerAdSize>) value : null;
    }

    private boolean getBoolean(String key, boolean defValue) {
        Object value = exposeExtras.get(key);
        // Only a real Boolean counts: the text "true" or the Integer 1 both yield defValue.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    private int getInt(String key) {
        Object value = exposeExtras.get(key);
        // The Integer is unboxed only after the instanceof check, so a missing key gives 0 instead
        // of throwing.
        return value instanceof Integer ? (Integer) value : 0;
    }
}
