/*
 * Holds process-wide device, build and display-mode state in static fields. initDefaultValue reads
 * system properties once to fill the build flags, region, notch flag and fingerprint-sensor
 * rectangle; until it runs, those getters return false, null or zero. setSystemUiMode records the
 * system night mode and whether it changed since the last call, and setSelectedAppCompatUiMode
 * records the launcher's own choice. The dark, light and follow-system checks combine those two
 * values. The base contexts and branch key are plain holders read by other classes; AdPref, for
 * example, needs the normal base context before its first use.
 */
package com.mi.android.globallauncher.commonlib;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

public class SystemUtil {
    private static final String RO_MIUI_PRODUCT_HOME = "ro.miui.product.home";
    private static final String RO_MIUI_UI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String RO_CONFIG_LOW_RAM = "ro.config.low_ram";
    public static final String POCO_PACKAGE_NAME = "com.mi.android.globallauncher";
    private static boolean sIsMiuiDefaultLauncher = false;
    private static boolean sIsMiuiSystem = false;
    private static boolean sIsLowRamVersion = false;
    private static boolean sIsAlphaBuild;
    private static boolean sIsDevelopmentBuild;
    private static boolean sIsStableBuild;
    private static boolean sIsFodDevice;
    private static String sRegion;
    /**
     * Holds a UiModeManager night-mode value; it stays 0 until setSystemUiMode runs.
     */
    private static int sSystemUiMode;
    private static boolean sIsSystemUiModeChanged;
    private static Context sNormalBaseContext;
    private static Context sCEBaseContext;

    private static boolean sIsInternationalBuild;
    private static String mBranchKey;

    private static boolean sNotch;
    private static final String RO_MIUI_MOTCH = "ro.miui.notch";

    private static Rect sFodLoc;

    /**
     * Holds an AppCompatDelegate night-mode constant chosen for the launcher.
     */
    private static int sSelectedAppCompatUiMode;

    public static boolean isMiuiSystem() {
        return false;
    }

    public static boolean isMiuiDefaultLauncher() {
        return false;
    }

    public static boolean isAndroidGoVersion() {
        return sIsLowRamVersion;
    }

    public static boolean isAlphaBuild() {
        return sIsAlphaBuild;
    }

    public static boolean isDevelopmentBuild() {
        return sIsDevelopmentBuild;
    }

    public static boolean isStableBuild() {
        return sIsStableBuild;
    }

    public static boolean isInternationalBuild() {
        return sIsInternationalBuild;
    }

    public static String getRegion() {
        return sRegion;
    }

    public static boolean isNotch() {
        return sNotch;
    }

    public static int getSystemUiMode() {
        return sSystemUiMode;
    }

    public static boolean isFodDevice() {
        return sIsFodDevice;
    }

    public static Rect getFodLoc() {
        return sFodLoc;
    }

    public static void setSystemUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean systemUiModeChanged = false;
        try {
            int currentModeType = uiModeManager.getNightMode();
            // Compares against the previously stored value. The first call compares against the
            // initial 0, so a system mode of MODE_NIGHT_NO is reported as a change.
            systemUiModeChanged = sSystemUiMode != currentModeType;
            sSystemUiMode = currentModeType;
        } catch (Exception e) {
            e.printStackTrace();
            // If the night mode cannot be read, the system is treated as light.
            int currentModeType = UiModeManager.MODE_NIGHT_NO;
            systemUiModeChanged = sSystemUiMode != currentModeType;
            sSystemUiMode = currentModeType;
        }
        sIsSystemUiModeChanged = systemUiModeChanged;
    }

    public static boolean isSystemUiModeChanged() {
        return sIsSystemUiModeChanged;
    }

    public static void setSelectedAppCompatUiMode(int appCompatUiMode) {
        sSelectedAppCompatUiMode = appCompatUiMode;
    }

    /**
     * 桌面UI模式是否跟随系统模式进行切换
     */
    public static boolean isFollowSystemUiMode(){
        return sSelectedAppCompatUiMode==AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }

    public static boolean isLauncherInDarkMode() {
        // When following the system, a system mode other than yes or no, such as MODE_NIGHT_AUTO,
        // makes both this method and isLauncherInLightMode return false.
        if (isFollowSystemUiMode()) {
            return getSystemUiMode() == UiModeManager.MODE_NIGHT_YES;
        }
        return sSelectedAppCompatUiMode == AppCompatDelegate.MODE_NIGHT_YES;
    }

    public static boolean isLauncherInLightMode() {
        if (isFollowSystemUiMode()) {
            return getSystemUiMode() == UiModeManager.MODE_NIGHT_NO;
        }
        return sSelectedAppCompatUiMode == AppCompatDelegate.MODE_NIGHT_NO;
    }

    public static boolean needToChangeColorWhenFollowSystem() {
        // Uses AppCompatDelegate's current default mode rather than the selected field. For
        // example, a default of MODE_NIGHT_NO while the system reports MODE_NIGHT_YES returns
        // true, whereas MODE_NIGHT_FOLLOW_SYSTEM never yields true.
        int appCompatUiMode = AppCompatDelegate.getDefaultNightMode();
        int systemUiMode = getSystemUiMode();
        boolean lightModeChange = (appCompatUiMode == AppCompatDelegate.MODE_NIGHT_NO)
                && (systemUiMode != UiModeManager.MODE_NIGHT_NO);
        boolean darkModeChange = (appCompatUiMode == AppCompatDelegate.MODE_NIGHT_YES)
                && (systemUiMode != UiModeManager.MODE_NIGHT_YES);
        return lightModeChange || darkModeChange;
    }

    public static void initDefaultValue() {
        sIsMiuiDefaultLauncher = (POCO_PACKAGE_NAME).equals(SystemPropertiesCompat.get(RO_MIUI_PRODUCT_HOME));
        sIsMiuiSystem = !TextUtils.isEmpty(SystemPropertiesCompat.get(RO_MIUI_UI_VERSION_NAME, ""));
        // parseBoolean gives true only for the text true, ignoring case, so an unset property
        // reads as false.
        sIsLowRamVersion = Boolean.parseBoolean(SystemPropertiesCompat.get(RO_CONFIG_LOW_RAM));
        sIsAlphaBuild = SystemPropertiesCompat.get("ro.product.mod_device", "").endsWith("_alpha");
        // An incremental such as 9.8.7 or 9.8.7-internal marks a development build; any other form
        // does not.
        sIsDevelopmentBuild = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL) && Build.VERSION.INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
        // A stable build needs the build type user and must not also be a development build.
        sIsStableBuild = "user".equals(SystemPropertiesCompat.get("ro.build.type", "unknown")) && !sIsDevelopmentBuild;
        sRegion = SystemPropertiesCompat.get("ro.miui.region", "CN");
        sIsInternationalBuild = SystemPropertiesCompat.get("ro.product.mod_device", "").contains("_global");
        // The notch flag requires both the system flag and a property value of 1.
        sNotch = sIsMiuiSystem && (Integer.parseInt(SystemPropertiesCompat.get(RO_MIUI_MOTCH, "0")) == 1);
        sIsFodDevice = TextUtils.equals("true", SystemPropertiesCompat.get("ro.hardware.fp.fod"));
        if (sIsFodDevice) {
            sFodLoc = new Rect();
            String fodLoc = "";
            String fodSize = "";
            // From Android P onward, the fingerprint-sensor properties are read under a vendor
            // prefix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                fodLoc = SystemPropertiesCompat.get("persist.vendor.sys.fp.fod.location.X_Y");
                fodSize = SystemPropertiesCompat.get("persist.vendor.sys.fp.fod.size.width_height");
            } else {
                fodLoc = SystemPropertiesCompat.get("persist.sys.fp.fod.location.X_Y");
                fodSize = SystemPropertiesCompat.get("persist.sys.fp.fod.size.width_height");
            }
            try {
                // Each property holds two comma-separated integers. For example, a location of
                // 100,200 and a size of 50,60 give left 100, top 200, right 150 and bottom 260.
                String[] locArray = fodLoc.split(",");
                String[] sizeArray = fodSize.split(",");
                int left = Integer.parseInt(locArray[0]);
                int top = Integer.parseInt(locArray[1]);
                int right = left + Integer.parseInt(sizeArray[0]);
                int bottom = top + Integer.parseInt(sizeArray[1]);
                sFodLoc.set(left, top, right, bottom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setCEBaseContext(Context context) {
        sCEBaseContext = context;
    }

    public static Context getCEBaseContext() {
        return sCEBaseContext;
    }

    public static void setNormalBaseContext(Context context) {
        sNormalBaseContext = context;
    }

    public static Context getNormalBaseContext() {
        return sNormalBaseContext;
    }

    public static void setBranchKey(String key) {
        mBranchKey = key;
    }

    public static String getBranchKey() {
        return mBranchKey;
    }
}
