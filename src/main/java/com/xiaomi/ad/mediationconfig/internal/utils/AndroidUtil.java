package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.miui.zeus.logger.Log2;
import com.miui.zeus.utils.system.SystemPropertiesHelper;
import com.xiaomi.utils.Commons;

import java.util.Locale;

/**
 * Device, app and region facts sent with a config request. Missing values come back as "" (or 0
 * for the app version), never null.
 */
public class AndroidUtil {
    private static final String TAG = "AndroidUtil";
    /** The vendor system app that serves config over binder and shows the dislike window. */
    private static final String MSA_PACKAGE_NAME = "com.miui.msa.global";

    public static Context getApplicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    public static String getMsaPackageName(Context context) {
        return MSA_PACKAGE_NAME;
    }

    /** The version code of the calling app, or 0 when it cannot be read. */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log2.logError(TAG, "getAppVersion", e);
            return 0;
        }
    }

    public static String getRegion() {
        return Commons.getRegion();
    }

    /** For example "en_US". */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCarrierName() {
        TelephonyManager tm = getTelephonyManager(GlobalHolder.getApplicationContext());
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /** The SIM's mcc and mnc run together, for example "310260". */
    public static String getMCCMNC(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMIUIVersion() {
        return SystemPropertiesHelper.get("ro.miui.ui.version.name", "");
    }

    /** The ROM build type: "alpha", "development", "stable" or "unknown". */
    public static String getMIUIBuild() {
        return Commons.getBuildType();
    }

    public static boolean isInternationalBuild() {
        return SystemPropertiesHelper.get("ro.product.mod_device", "").contains("_global");
    }

    /** The advertising id may be used unless the region asks for consent that was not given. */
    public static boolean isGaidEnableInCurrentRegion(Context context) {
        return Commons.isAdEnableInEURegion(context);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
