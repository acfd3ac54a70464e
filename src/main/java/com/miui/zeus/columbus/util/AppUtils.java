package com.miui.zeus.columbus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.miui.zeus.columbus.common.GlobalHolder;

import java.util.Locale;

/** App and user facts sent with ad requests and events. */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /** The application context of the given context, or the context itself when it has none. */
    public static Context getAppContext(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    /** The same as getAppContext, under the name SdkConfig uses. */
    public static Context getApplicationContext(Context context) {
        return getAppContext(context);
    }

    /** The package's version code, or -1 when it is not installed. */
    public static int getPackageVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The same as getPackageVersion, under the name used for the app's own package. */
    public static int getAppVersion(Context context, String packageName) {
        return getPackageVersion(context, packageName);
    }

    /**
     * Whether the package came with the system image. False before SdkConfig.initialize has given
     * the SDK its context, and for a package that is not installed.
     */
    public static boolean isPreInstalled(String packageName) {
        Context context = GlobalHolder.getApplicationContext();
        if (context == null || packageName == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The "ile" event value: the package that installed the app, or "unknown" when none is
     * recorded, as in the mediation SDK's reports.
     */
    public static String getIleValue(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            LogUtils.e(TAG, "getIleValue", e);
        }
        return installer == null || installer.isEmpty() ? "unknown" : installer;
    }

    /** For example "en_US". */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** The VM's http.agent, or "" when it is not set. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    /** The SIM operator's mcc and mnc run together, for example "310260"; "" without a SIM. */
    public static String getServiceProvider(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }
}
