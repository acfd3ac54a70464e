package com.mi.android.globallauncher.commonlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.SystemUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Region and language of the device. The region is the one the system configures (the ROM's
 * region on a MIUI system, otherwise the country of the user's locale).
 */
public final class RegionUtil {

    /**
     * Regions under the EU data-protection rules. Analytics, remote config and requests that send
     * personal data stay off there.
     */
    private static final Set<String> RESTRICTED_REGIONS = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT",
            "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"
    ));

    private RegionUtil() {
    }

    /**
     * Upper-case country code such as "IN", or "" when none is configured.
     */
    public static String getRegion(Context context) {
        String region = SystemUtil.isMiuiSystem() ? SystemUtil.getRegion() : null;
        if (TextUtils.isEmpty(region)) {
            region = getCurrentLocale(context).getCountry();
        }
        return region == null ? "" : region.toUpperCase(Locale.US);
    }

    /**
     * Language with the country when there is one, e.g. "zh-CN", "en-US" or "en".
     */
    public static String getLanguage(Context context) {
        Locale locale = getCurrentLocale(context);
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * The locale as a string, e.g. "en_US".
     */
    public static String getLocale(Context context) {
        return getCurrentLocale(context).toString();
    }

    public static boolean isRestrictedRegion(Context context) {
        return RESTRICTED_REGIONS.contains(getRegion(context));
    }

    /**
     * Same as isRestrictedRegion.
     */
    public static boolean isRestricted(Context context) {
        return isRestrictedRegion(context);
    }

    /**
     * The search card's promotional banner is hidden in restricted regions.
     */
    public static boolean shouldHideBanner(Context context) {
        return isRestrictedRegion(context);
    }

    private static Locale getCurrentLocale(Context context) {
        Locale locale = null;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale != null ? locale : Locale.getDefault();
    }
}
