/*
 * Static helpers for an Android ad library: launching activities and store or deep links, reading
 * device, locale, SIM and system-property values, hex and DES encoding, and deciding whether ads
 * may run in a regional list of countries. Launches made while the keyguard is up are not started
 * directly; they are wrapped as one-shot PendingIntents in a shared list, and a lazily registered
 * unlock receiver sends and clears them. System properties and vendor settings are read by
 * reflection, so each reader falls back to a default when the hidden API is missing. MCC, MNC and
 * the Android ID are cached in static fields after the first non-empty read.
 */
package com.xiaomi.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.MiAdManager;

import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Commons {
    private static final String TAG = "Commons";

    private static final String ROM_ALPHA = "alpha";
    private static final String ROM_DEV = "development";
    private static final String ROM_STABLE = "stable";

    private static final String UNKNOWN_STR = "unknown";
    private static final String CHANNEL_GOOGLE_PLAY = "gp";
    private static final String CHANNEL_MIUI = "miui";

    /**
     * Used by encrypt; ECB with PKCS5 padding rounds output up to the next multiple of 8 bytes, so
     * 5 input bytes give 8 and 8 input bytes give 16.
     */
    public static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

    /**
     * Filled lazily by initMNC_MNC; an empty value makes getMCC and getMNC query the SIM again on
     * the next call.
     */
    private static String MCC;
    private static String MNC;

    /**
     * Each deferred launch takes the next value, so no two PendingIntents share a request code and
     * the platform does not return an earlier token for an equal Intent.
     */
    private static AtomicInteger requestCode = new AtomicInteger(666666);
    /**
     * Guarded by its own monitor; written by addPendingIntent and drained by ScreenReceiver on
     * unlock.
     */
    private static ArrayList<PendingIntent> pendingIntents = new ArrayList<>();
    /**
     * Non-null only while registered; guarded by the class monitor through the two synchronized
     * static methods.
     */
    private static ScreenReceiver screenReceiver = null;


    /**
     * Returns true both when the activity was started and when it was queued for after unlock;
     * false only if something threw.
     */
    public static boolean startActivity(Context context, Intent intent) {
        boolean isOK = false;
        try {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise the platform rejects the call.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Activity.KEYGUARD_SERVICE);
            // While the lock screen restricts input the launch is deferred instead of started.
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                addPendingIntent(context, intent);
            } else {
                context.startActivity(intent);
            }
            isOK = true;
        } catch (Throwable ignore) {
        }
        return isOK;
    }

    private static void addPendingIntent(Context context, Intent intent) {
        // The list lock is taken before the class lock inside registerScreenReceiver; onReceive
        // takes them in the same order, so the two paths cannot deadlock.
        synchronized (pendingIntents) {
            // FLAG_ONE_SHOT lets each queued intent be sent once; FLAG_IMMUTABLE is only available
            // from API 23.
            int flags = PendingIntent.FLAG_ONE_SHOT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode.addAndGet(1),
                    intent, flags);
            pendingIntents.add(pendingIntent);
            registerScreenReceiver(context);
        }
    }

    // Sends the launches deferred while the keyguard was shown once the user unlocks the device.
    static class ScreenReceiver extends BroadcastReceiver {

        /**
         * Private so instances come only from registerScreenReceiver, keeping a single registered
         * receiver.
         */
        private ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the user-present broadcast, sent after the keyguard is dismissed, releases the
            // queue.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                synchronized (pendingIntents) {
                    try {
                        for (PendingIntent pendingIntent : pendingIntents) {
                            if (pendingIntent != null) {
                                pendingIntent.send();
                            }
                        }
                        // Clearing and unregistering run only after every send in the loop
                        // returned; an exception skips both, leaving the list and receiver in
                        // place.
                        pendingIntents.clear();
                        unregisterScreenReceiver(context);
                    } catch (Exception ignore) {
                    }
                }
            }
        }

    }

    /**
     * Registers at most once; later deferred launches reuse the same receiver until it is
     * unregistered on unlock.
     */
    private static synchronized void registerScreenReceiver(Context context) {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(screenReceiver, intentFilter);
        }
    }

    private static synchronized void unregisterScreenReceiver(Context context) {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    public static boolean isGooglePlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith("https://play.google.com")
                || url.startsWith("http://play.google.com")
                || url.startsWith("market:");
    }


    public static void openGooglePlayByUrl(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(context, intent);
    }

    public static void openApp(Context context, String pkgName) {
        // Package lookup uses the library's global context, while the launch below uses the
        // caller's context.
        PackageManager packageManager = MiAdManager.getContext().getPackageManager();
        Intent intent = null;
        try {
            intent = packageManager.getLaunchIntentForPackage(pkgName);
        } catch (Exception e) {
            Log2.logError(TAG, "stackError", e);
        }
        // A package that is not installed or has no launcher activity gives no intent, and nothing
        // is started.
        if (intent != null) {
            startActivity(context, intent);
        }

    }

    public static boolean openAppByDeeplink(Context context, String pkgName, String deeplink) {
        // With no deeplink the app's launcher is opened instead, and true is returned without
        // checking whether that launch happened.
        if (TextUtils.isEmpty(deeplink)) {
            Commons.openApp(context, pkgName);
            return true;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        return startActivity(context, intent);
    }

    public static void initMNC_MNC(Context context) {
        if (context == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }

        // The SIM operator string is MCC digits followed by MNC digits, for example "12345" gives
        // MCC "123" and MNC "45".
        String networkOperator = tm.getSimOperator();
        if (TextUtils.isEmpty(networkOperator)) {
            return;
        }
        // Each part is set only when the string is long enough, so a three-character value sets
        // MCC but leaves MNC unset; with six digits only two MNC digits are kept.
        if (networkOperator.length() >= 3) {
            MCC = networkOperator.substring(0, 3);
        }
        if (networkOperator.length() >= 5) {
            MNC = networkOperator.substring(3, 5);
        }
    }

    /**
     * Returns "" rather than null when no SIM value is available.
     */
    public static String getMCC(Context context) {
        if (TextUtils.isEmpty(MCC)) {
            initMNC_MNC(context);
        }
        if (TextUtils.isEmpty(MCC)) {
            return "";
        } else {
            return MCC;
        }
    }

    public static String getMNC(Context context) {
        if (TextUtils.isEmpty(MNC)) {
            initMNC_MNC(context);
        }
        if (TextUtils.isEmpty(MNC)) {
            return "";
        } else {
            return MNC;
        }
    }

    public static String getIMEI(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        // Reading the device ID needs a phone-state permission; without it a SecurityException is
        // caught and "" returned.
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        if (locale != null) {
            return locale.getLanguage();
        }
        return null;
    }

    public static String getCountry(Context context) {
        Locale locale = getLocale(context);
        if (locale != null) {
            return locale.getCountry();
        }
        return null;
    }

    /**
     * Uses the context's configuration locale when available and otherwise the JVM default locale.
     */
    private static Locale getLocale(Context context) {
        Locale locale = null;
        Configuration configuration = null;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                configuration = resources.getConfiguration();
            }
        }
        if (configuration != null) {
            locale = configuration.locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    private static Object sAndroidIDLock = new Object();
    private static String sAndroidID = "";

    public static String getAndroidId() {
        final Context context = MiAdManager.getContext();
        // Double-checked under sAndroidIDLock so concurrent callers read the setting once; an
        // empty or failed read is not cached and is retried on the next call.
        if (TextUtils.isEmpty(sAndroidID)) {
            synchronized (sAndroidIDLock) {
                if (TextUtils.isEmpty(sAndroidID)) {
                    try {
                        String androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (!TextUtils.isEmpty(androidID)) {
                            sAndroidID = androidID;
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        return sAndroidID;
    }

    private static final String PKG_NAME_SYSTEMPROPERTIES = "android.os.SystemProperties";

    /**
     * get system properties through the reflection.
     *
     * @param key name
     * @return value
     */
    private static String getSystemVariable(String key, String defaultVal) {
        // Calls SystemProperties.get(key, defaultVal) by reflection; any failure, such as the
        // class or method being absent, returns defaultVal.
        try {
            Class<?> carFrameworkFactory = Class.forName(PKG_NAME_SYSTEMPROPERTIES);
            Method getMethod = carFrameworkFactory.getMethod("get", String.class, String.class);
            Object res = getMethod.invoke(null, key, defaultVal);
            return (String) res;
        } catch (Exception err) {
            //ignore
        }
        return defaultVal;
    }

    public static int getAppVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // Yields 0 when the package info cannot be read.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log2.logError(TAG, "stackError", e);
        }
        return versionCode;
    }

    public static String getAppPackageName(Context mContext) {
        String packageName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            packageName = packageInfo.packageName;
            return packageName;
        } catch (Exception e) {
            Log2.logError(TAG, "stackError", e);
        }
        // Yields "" when the package info cannot be read.
        return packageName;
    }

    public static byte[] encrypt(byte[] keyBytes, byte[] soureBytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = null;
        // The key bytes are treated as the characters of a hex string and decoded to raw bytes;
        // DESKeySpec needs at least 8 decoded bytes, that is 16 hex characters, and uses the first
        // 8.
        Key key = keyGenerator(new String(keyBytes));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        result = cipher.doFinal(soureBytes);
        return result;
    }

    private static Key keyGenerator(String keyStr) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte input[] = hexString2Bytes(keyStr);
        DESKeySpec desKey = new DESKeySpec(input);
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance("DES");
        Key securekey = keyFactory.generateSecret(desKey);
        return securekey;
    }

    /**
     * Maps a hex digit to 0..15: 'f' gives 15, 'C' gives 12 and '7' gives 7; the mask keeps other
     * characters within 0..15 instead of failing.
     */
    private static int parse(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    public static byte[] hexString2Bytes(String hexstr) {
        // An odd-length string loses its last character, for example "abc" gives one byte.
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;
        for (int i = 0; i < b.length; i++) {
            char c0 = hexstr.charAt(j++);
            char c1 = hexstr.charAt(j++);
            // The first character is the high nibble: "1f" gives (1 << 4) | 15 = 31.
            b[i] = (byte) ((parse(c0) << 4) | parse(c1));
        }
        return b;
    }

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        // An empty or null array gives null, not "".
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values are zero-padded so each byte takes two characters: byte 10 gives
            // "0a" and byte -1 gives "ff".
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    public static boolean isDigitsOnly(String str) {
        // Null or empty input returns false before delegating to TextUtils.
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    public static int parseInt(String str) {
        int num = 0;
        try {
            // A null or non-numeric string gives 0, which cannot be told apart from a parsed "0".
            num = Integer.parseInt(str);
        } catch (Exception e) {
            Log2.logError(TAG, "stackError", e);
        }
        return num;
    }

    /**
     * Linear scan; a null array throws.
     */
    public static boolean containIntKey(int[] intArrKeys, int key) {
        for (int currentKey : intArrKeys) {
            if (currentKey == key) {
                return true;
            }
        }
        return false;
    }

    public static String getImageType(String strImageUrl) {
        if (strImageUrl != null) {
            // Returns the text after the last dot: "a/b.png" gives "png", a string with no dot is
            // returned whole, and a string of only dots gives "".
            String[] arrData = strImageUrl.split("\\.");
            if (arrData.length > 0) {
                return arrData[arrData.length - 1];
            }
            return "";
        } else {
            return null;
        }
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        String processName = null;
        try {
            processName = getCurProcessName(context);
            // The main process is named after the package, while extra processes carry a suffix; a
            // null process name gives false.
            return packageName.equals(processName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the running process whose pid matches the caller's pid; returns null when the list is
     * unavailable or has no match.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null && mActivityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    private static String getSystemProperties(String key) {
        String ret;
        try {
            Class<?> SystemProperties = Class.forName(PKG_NAME_SYSTEMPROPERTIES);
            Method get = SystemProperties.getMethod("get", new Class<?>[]{String.class});
            // The one-argument get returns "" for an unset property; a reflection failure also
            // gives "".
            ret = (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
        return ret;
    }

    public static String SP2(String key, String def) {
        String value = getSystemProperties(key);

        // An empty property falls back to Build.MODEL, and def is used only when both are empty.
        if (TextUtils.isEmpty(value)) {
            value = Build.MODEL;
        }

        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return def;
        }
    }

    public static String getChannel() {
        return isMiui() ? CHANNEL_MIUI : CHANNEL_GOOGLE_PLAY;
    }


    /**
     * Uses null as the default, so the result is true only when the property exists with a
     * non-empty value.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemVariable("ro.miui.ui.version.name", null));
    }

    public static String getMiuiVersion() {
        return getSystemVariable("ro.build.version.incremental", UNKNOWN_STR);
    }

    public static String getDevice() {
        return getSystemVariable("ro.product.device", UNKNOWN_STR);
    }

    public static String getModel() {
        return getSystemVariable("ro.product.model", UNKNOWN_STR);
    }

    public static String getMiuiVersionName() {
        return getSystemVariable("ro.miui.ui.version.name", UNKNOWN_STR);
    }

    public static String getBuildType() {
        // Checked in this order, so a mod_device containing "_alpha" reports alpha even if the
        // incremental version also matches the development pattern.
        if (isAlphaBuild()) {
            return ROM_ALPHA;
        } else if (isDevelopmentBuild()) {
            return ROM_DEV;
        } else if (isStableBuild()) {
            return ROM_STABLE;
        }
        return UNKNOWN_STR;
    }

    private static boolean isAlphaBuild() {
        String bType = getSystemVariable("ro.product.mod_device", "");
        return bType.contains("_alpha");
    }

    private static boolean isDevelopmentBuild() {
        // development builds have an incremental version of three numbers, optionally followed by "-internal"
        return !TextUtils.isEmpty(Build.VERSION.INCREMENTAL) && Build.VERSION.INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
    }

    private static boolean isStableBuild() {
        // A "user" build type counts as stable only when the incremental version does not look
        // like a development build.
        return "user".equals(Build.TYPE) && !isDevelopmentBuild();
    }

    public static String getRegion() {
        // Falls back from the region property to the first locale in the default LocaleList (API
        // 24 and later), then to the default locale's country, and finally to "unknown".
        String region = getSystemProperties("ro.miui.region");
        if (TextUtils.isEmpty(region)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList locales = LocaleList.getDefault();
                if (locales.size() > 0) {
                    region = locales.get(0).getCountry();
                }
            }
            if (TextUtils.isEmpty(region)) {
                region = Locale.getDefault().getCountry();
            }
        }
        return TextUtils.isEmpty(region) ? UNKNOWN_STR : region;
    }

    public static String obtainTriggerId() {
        return UUID.randomUUID().toString();
    }

    private static boolean isPersonalizedAdEnabled(Context context) {
        // Stays false when the settings class or method is missing, when the call throws, or when
        // it returns a non-Boolean.
        boolean result = false;
        Class miuiAdSettingsClass;
        try {
            miuiAdSettingsClass = Class.forName("android.provider.MiuiSettings$Ad");
            Method method = miuiAdSettingsClass.getDeclaredMethod("isPersonalizedAdEnabled", ContentResolver.class);
            Object res = method.invoke(null, context.getContentResolver());
            if (res instanceof Boolean) {
                result = (boolean) res;
            }
        } catch (Exception e) {
            //ignore
        }
        return result;
    }

    private static final Set<String> EU = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT",
            "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"
    ));


    private static boolean isInEURegion() {
        String region = getRegion();
        // An empty or "unknown" region is treated as inside the listed countries.
        if (TextUtils.isEmpty(region) || TextUtils.equals(region, UNKNOWN_STR)) {
            return true;
        }
        return EU.contains(region);
    }

    /**
     * Outside the listed countries ads are always allowed; inside them, or with an unknown region,
     * the reflective personalized-ad setting decides, with false on any failure.
     */
    public static boolean isAdEnableInEURegion(Context context) {
        if (!isInEURegion()) {
            return true;
        }
        return isPersonalizedAdEnabled(context);
    }

}
