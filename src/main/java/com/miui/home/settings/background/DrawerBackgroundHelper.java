/*
 * Static helpers that turn the stored drawer night mode and transparency level into AppCompat
 * night-mode calls, alpha values, colours and drawable resources. initUiMode migrates and applies
 * the stored mode. The settings screen uses the option, title, item, resolve, apply and save
 * helpers. The remaining getters combine the stored level with the launcher's light or dark state
 * and the wallpaper's brightness. Modes are AppCompatDelegate values, with -1
 * (MODE_NIGHT_FOLLOW_SYSTEM) meaning follow the system. Levels index alphaLevels, from 0 (opaque)
 * to 4 (fully transparent).
 */
package com.miui.home.settings.background;

import android.support.v7.app.AppCompatDelegate;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;

public final class DrawerBackgroundHelper {
    /**
     * Without system support the grid shows light and dark. With it, follow-system (-1) is added
     * last.
     */
    private static int[] uiModeOptions = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
    private static int[] uiModeOptionsWithSystem = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
    /**
     * Indexed by transparency level: 0 is opaque and 4 is fully transparent.
     */
    private static float[] alphaLevels = {1.0f, 0.75f, 0.5f, 0.25f, 0.0f};

    /**
     * One-time migration: the legacy background mode is mapped onto UI mode, with type 4 for mode
     * 2, then deleted so it never runs again. Unknown legacy values are just deleted. Night mode
     * is then applied: -1 resolves through applySystemUiMode(), and no stored mode falls back to MODE_NIGHT_NO.
     */
    public static void initUiMode() {
        if (DefaultPrefManager.sInstance.containKey("drawer_background_mode")) {
            switch (DefaultPrefManager.sInstance.getDrawerBackgroundMode()) {
                case 1:
                    DefaultPrefManager.sInstance.setDrawerUiMode(AppCompatDelegate.MODE_NIGHT_NO);
                    SystemUtil.setSelectedAppCompatUiMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case 2:
                    DefaultPrefManager.sInstance.setDrawerUiMode(AppCompatDelegate.MODE_NIGHT_NO);
                    SystemUtil.setSelectedAppCompatUiMode(AppCompatDelegate.MODE_NIGHT_NO);
                    DefaultPrefManager.sInstance.setDrawerTransparencyType(4);
                    break;
                case 3:
                    DefaultPrefManager.sInstance.setDrawerUiMode(AppCompatDelegate.MODE_NIGHT_YES);
                    SystemUtil.setSelectedAppCompatUiMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
            }
            DefaultPrefManager.sInstance.removeKey("drawer_background_mode");
        }
        if (DefaultPrefManager.sInstance.containKey("drawer_ui_mode")) {
            if (DefaultPrefManager.sInstance.getDrawerUiMode() != -1) {
                AppCompatDelegate.setDefaultNightMode(DefaultPrefManager.sInstance.getDrawerUiMode());
            } else {
                applySystemUiMode();
            }
        } else {
            LauncherUtils3.checkUiModeSupport();
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

    }

    /**
     * Clamps the level into the array: 2 gives 0.5, 9 gives 0.0 and -3 gives 1.0.
     */
    public static float getAlphaForLevel(int level) {
        if (level < 0) {
            level = 0;
        } else if (level >= alphaLevels.length) {
            level = alphaLevels.length - 1;
        }
        return alphaLevels[level];
    }

    /**
     * Any value other than -1 and MODE_NIGHT_YES maps to light; getUiModeItemRes below uses the same
     * mapping.
     */
    public static int getUiModeTitleRes(int uiMode) {
        switch (uiMode) {
            case -1:
                return R.string.system_text;
            case AppCompatDelegate.MODE_NIGHT_YES /*2*/:
                return R.string.drawer_background_dark;
            default:
                return R.string.drawer_background_light;
        }
    }

    static int getUiModeItemRes(int uiMode) {
        switch (uiMode) {
            case -1:
                return R.drawable.drawer_color_item_system;
            case AppCompatDelegate.MODE_NIGHT_YES /*2*/:
                return R.drawable.drawer_color_item_dark;
            default:
                return R.drawable.drawer_color_item_light;
        }
    }

    /**
     * Applies the stored level's alpha to a colour's RGB. For example, level 1 turns 0x336699 into
     * 0xBF336699.
     */
    public static int getBackgroundColor(int color) {
        float alpha = getAlphaForLevel(DefaultPrefManager.sInstance.getDrawerTransparencyType());
        return colorWithAlpha(color, alpha);
    }

    /**
     * Alpha is truncated to 0..255 and placed in the top byte, over the low 24 bits of rgb. The
     * addition acts as an OR because the bits don't overlap. An alpha of 0.5 gives 127, so
     * 0xFF123456 becomes 0x7F123456. Alpha values above 127 land in the sign bit, as usual for
     * ARGB ints.
     */
    public static int colorWithAlpha(int rgb, float alpha) {
        int alphaInt = (int) (255.0f * alpha);
        if (alphaInt < 0) {
            alphaInt = 0;
        } else if (alphaInt > 255) {
            alphaInt = 255;
        }
        return (alphaInt << 24) + (16777215 & rgb);
    }

    /**
     * True only for an explicit light or dark choice that the system mode contradicts. -1 or any
     * other value gives false.
     */
    public static boolean differsFromSystemUiMode(int uiMode) {
        int systemUiMode = SystemUtil.getSystemUiMode();
        return (uiMode == AppCompatDelegate.MODE_NIGHT_NO && systemUiMode != AppCompatDelegate.MODE_NIGHT_NO) || (uiMode == AppCompatDelegate.MODE_NIGHT_YES && systemUiMode != AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Any system mode other than dark is applied as light.
     */
    public static void applySystemUiMode() {
        if (SystemUtil.getSystemUiMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Only -1 is replaced, by the system's current mode. Explicit modes pass through unchanged.
     */
    public static int resolveUiMode(int uiMode) {
        if (uiMode == -1) {
            return SystemUtil.getSystemUiMode();
        }
        return uiMode;
    }

    /**
     * Level 0 has alpha 1.0, so any other level lets the wallpaper show through.
     */
    public static boolean hasTransparency() {
        return DefaultPrefManager.sInstance.getDrawerTransparencyType() != 0;
    }

    /**
     * The drawer has a transparency level, so it is drawn in its custom style over the wallpaper.
     */
    public static boolean hasCustomBackground() {
        return hasTransparency();
    }

    /**
     * A wallpaper change matters to the drawer only when the wallpaper shows through it.
     */
    public static boolean shouldFollowSystemTheme() {
        return hasTransparency();
    }

    /**
     * True only when the launcher's mode contrasts with the wallpaper's brightness and the level
     * is 3 or 4 (alpha 0.25 or 0).
     */
    public static boolean isTransparencyVisibleInCurrentMode() {
        int type = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        if ((SystemUtil.isLauncherInLightMode() && !ThemeUtils.isLightWallpaper())
                || (SystemUtil.isLauncherInDarkMode() && ThemeUtils.isLightWallpaper())) {
            return type > 2;
        }
        return false;
    }

    /**
     * The wallpaper, not the drawer colour, is what shows behind the system bars: the same case as
     * isTransparencyVisibleInCurrentMode.
     */
    public static boolean isWallpaperBackground() {
        return isTransparencyVisibleInCurrentMode();
    }

    /**
     * Needs a dark wallpaper and level 3 or 4. A light wallpaper always gives false.
     */
    public static boolean isDarkTransparencyEnabled() {
        return !ThemeUtils.isLightWallpaper() ? DefaultPrefManager.sInstance.getDrawerTransparencyType() > 2 : false;
    }

    /**
     * Used as the option grid span; it counts the same array that getUiModeOptions() returns.
     */
    static int getUiModeOptionCount() {
        return LauncherUtils3.checkUiModeSupport() ? uiModeOptionsWithSystem.length : uiModeOptions.length;
    }

    static int[] getUiModeOptions() {
        return LauncherUtils3.checkUiModeSupport() ? uiModeOptionsWithSystem : uiModeOptions;
    }


    /**
     * Upper bound for the fragment's seek bar clamp. getAlphaForLevel clamps with the same length.
     */
    static int getTransparencyLevelCount() {
        return alphaLevels.length;
    }

    static void applyUiMode(int uiMode) {
        AppCompatDelegate.setDefaultNightMode(uiMode);
    }

    /**
     * Persists only. Callers apply night mode separately through applyUiMode or applySystemUiMode.
     */
    static void saveUiMode(int uiMode) {
        DefaultPrefManager.sInstance.setDrawerUiMode(uiMode);
        SystemUtil.setSelectedAppCompatUiMode(uiMode);
    }

    /**
     * Returns the one-based position in the with-system option order: light 1, dark 2, follow
     * system 3. Any other stored value counts as light.
     */
    public static int getCurrentUiModeIndex() {
        switch (DefaultPrefManager.sInstance.getDrawerUiMode()) {
            case -1:
                return 3;
            case AppCompatDelegate.MODE_NIGHT_YES /*2*/:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * A nonzero isSetting short-circuits to the settings image. Otherwise, backgroundMode 0 picks
     * the opaque preview. In light mode, a light wallpaper or mode 1 picks trans_1, mode 2 picks
     * trans_2, and any other mode picks the dark trans_1. Dark mode mirrors this with the
     * wallpaper test inverted. Any uiMode other than MODE_NIGHT_NO takes the dark branch.
     */
    public static int getPreviewImageRes(int uiMode, int backgroundMode, int isSetting) {
        int resId;
        if (uiMode == AppCompatDelegate.MODE_NIGHT_NO) {
            if (isSetting != 0) {
                return R.drawable.uimode_preview_setting;
            }
            if (backgroundMode == 0) {
                resId = R.drawable.uimode_preview_drawer;
            } else if (ThemeUtils.isLightWallpaper() || backgroundMode == 1) {
                resId = R.drawable.uimode_preview_drawer_trans_1;
            } else if (backgroundMode == 2) {
                resId = R.drawable.uimode_preview_drawer_trans_2;
            } else {
                resId = R.drawable.uimode_preview_drawer_trans_dark_1;
            }
        } else if (isSetting != 0) {
            return R.drawable.uimode_preview_setting_dark;
        } else {
            if (backgroundMode == 0) {
                resId = R.drawable.uimode_preview_drawer_dark;
            } else if (!ThemeUtils.isLightWallpaper() || backgroundMode == 1) {
                resId = R.drawable.uimode_preview_drawer_trans_dark_1;
            } else if (backgroundMode == 2) {
                resId = R.drawable.uimode_preview_drawer_trans_dark_2;
            } else {
                resId = R.drawable.uimode_preview_drawer_trans_1;
            }
        }
        return resId;
    }

    /**
     * Dark mode uses the black bar, or its _40 form on a light wallpaper at level 2. Light mode
     * uses the _40 form on a dark wallpaper at level 2, _80 for any other nonzero level, and the
     * plain light bar at level 0.
     */
    public static int getSearchBarBackgroundRes() {
        int resId;
        int backgroundType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        if (SystemUtil.isLauncherInDarkMode()) {
            resId = R.drawable.bg_search_icon_background_black;
            if (ThemeUtils.isLightWallpaper() && backgroundType == 2) {
                resId = R.drawable.bg_search_icon_background_black_40;
            }
        } else {
            resId = R.drawable.bg_search_icon_background_light;
            if (!ThemeUtils.isLightWallpaper() && backgroundType == 2) {
                resId = R.drawable.bg_search_icon_background_light_40;
            } else if (backgroundType != 0) {
                resId = R.drawable.bg_search_icon_background_light_80;
            }
        }
        return resId;
    }

    /**
     * In dark mode on a light wallpaper, the level decides: 2 gives dark_40, 3 or 4 gives _80, and
     * anything else gives dark. In light mode, level 0 gives the plain item. A dark wallpaper then
     * gives _40 at level 2, dark at 3 or 4, and _80 otherwise, while a light wallpaper gives _80.
     * Example: light mode, dark wallpaper, level 1 gives color_item_none_80.
     */
    public static int getColorItemNoneRes() {
        int backgroundType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        if (SystemUtil.isLauncherInDarkMode()) {
            if (!ThemeUtils.isLightWallpaper()) {
                return R.drawable.color_item_none_dark;
            }
            if (backgroundType == 2) {
                return R.drawable.color_item_none_dark_40;
            }
            if (backgroundType > 2) {
                return R.drawable.color_item_none_80;
            }
            return R.drawable.color_item_none_dark;
        } else if (backgroundType == 0) {
            return R.drawable.color_item_none;
        } else {
            if (!ThemeUtils.isLightWallpaper()) {
                if (backgroundType == 2) {
                    return R.drawable.color_item_none_40;
                }
                if (backgroundType > 2) {
                    return R.drawable.color_item_none_dark;
                }
                return R.drawable.color_item_none_80;
            } else {
                return R.drawable.color_item_none_80;
            }
        }
    }

    /**
     * Both of these colour choices follow the launcher's dark mode alone, not the wallpaper or the
     * level.
     */
    public static int getIconColorRes() {
        if (SystemUtil.isLauncherInDarkMode()) {
            return R.color.gray_icon_dark;
        }
        return R.color.gray_icon_light;
    }

    public static int getAllAppsTextColorRes() {
        if (SystemUtil.isLauncherInDarkMode()) {
            return R.color.all_apps_text_color_in_dark;
        }
        return R.color.all_apps_text_color_normal;
    }

}
