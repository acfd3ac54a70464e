package com.miui.zeus.columbus.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/** App and user facts sent with ad requests and events. */
public class AppUtils {
    private static final String TAG = "AppUtils";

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
