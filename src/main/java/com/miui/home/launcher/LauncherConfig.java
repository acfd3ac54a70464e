package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Process;
import android.os.UserHandle;
import android.os.Vibrator;
import android.view.WindowManager;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ScreenUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

/**
 * Static launcher configuration: the home grid and icon size the user chose (kept in the default
 * preferences), sizes derived from them and from the screen, and feature switches. init runs once
 * from MainApplication; reload reads everything again.
 */
public final class LauncherConfig {
    /**
     * Touch pressures at which a force touch picks an icon and opens its menu.
     */
    public static final float FORCE_TOUCH_START_PRESSURE = 0.4f;
    public static final float FORCE_TOUCH_MENU_PRESSURE = 0.7f;
    private static final int DEFAULT_CELL_COUNT_X = 4;
    private static final int DEFAULT_CELL_COUNT_Y = 5;
    private static final long DRAG_FEEDBACK_MILLIS = 20;
    private static Context sContext;
    private static int sCellCountX = DEFAULT_CELL_COUNT_X;
    private static int sCellCountY = DEFAULT_CELL_COUNT_Y;
    private static float sIconZoomRatio = 1.0f;
    /**
     * Set when a saved layout has fewer columns than before, so icons of the dropped columns move.
     * The next finished load turns it into sMisplacedIcons.
     */
    private static boolean sGridShrunk;
    private static boolean sMisplacedIcons;
    private static final int MIN_CELL_COUNT = 3;
    private static final int MAX_CELL_COUNT_X = 6;
    private static final int MAX_CELL_COUNT_Y = 8;
    /**
     * The real display size last read by loadScreenSize, 0 before the first read.
     */
    private static int sDisplayWidth;
    private static int sDisplayHeight;
    private static boolean sScreenSizeChanged;

    private LauncherConfig() {
    }

    /**
     * Does nothing when already initialised, unless force is set.
     */
    public static void init(Context context, boolean force) {
        if (sContext != null && !force) {
            return;
        }
        // During Application.attachBaseContext the application context is not there yet.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sCellCountX = DefaultPrefManager.sInstance.getInt(DefaultPrefManager.PREF_KEY_CELL_X, DEFAULT_CELL_COUNT_X);
        sCellCountY = DefaultPrefManager.sInstance.getInt(DefaultPrefManager.PREF_KEY_CELL_Y, DEFAULT_CELL_COUNT_Y);
        sIconZoomRatio = DefaultPrefManager.sInstance.getIconZoomRatio();
    }

    public static void reload(Context context) {
        init(context, true);
    }

    /**
     * Stores the icon size and the column count chosen in the icon layout settings.
     */
    public static void saveIconLayout(float iconZoomRatio, int columnCount) {
        if (columnCount < sCellCountX) {
            sGridShrunk = true;
        }
        // Set before the preferences are written, so the launcher's listeners see the new layout.
        sIconZoomRatio = iconZoomRatio;
        sCellCountX = columnCount;
        DefaultPrefManager.sInstance.setIconZoomRatio(iconZoomRatio);
        DefaultPrefManager.sInstance.putInt(DefaultPrefManager.PREF_KEY_CELL_X, columnCount);
    }

    /**
     * Applies a home grid set from outside the launcher (the host's cells-size setting). Sizes
     * outside 3..6 columns and 3..8 rows are refused.
     */
    public static boolean applyCellCount(Context context, int cellCountX, int cellCountY) {
        if (cellCountX < MIN_CELL_COUNT || cellCountX > MAX_CELL_COUNT_X
                || cellCountY < MIN_CELL_COUNT || cellCountY > MAX_CELL_COUNT_Y) {
            return false;
        }
        if (cellCountX < sCellCountX) {
            sGridShrunk = true;
        }
        // Set before the preferences are written, so the launcher's listeners see the new grid.
        sCellCountX = cellCountX;
        sCellCountY = cellCountY;
        DefaultPrefManager.sInstance.putInt(DefaultPrefManager.PREF_KEY_CELL_X, cellCountX);
        DefaultPrefManager.sInstance.putInt(DefaultPrefManager.PREF_KEY_CELL_Y, cellCountY);
        return true;
    }

    private static Point readDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Reads the real display size; isScreenSizeChanged then tells whether it differs from the size
     * read before.
     */
    public static void loadScreenSize(Context context) {
        Point size = readDisplaySize(context);
        sScreenSizeChanged = sDisplayWidth != 0 && (size.x != sDisplayWidth || size.y != sDisplayHeight);
        sDisplayWidth = size.x;
        sDisplayHeight = size.y;
    }

    public static boolean isScreenSizeChanged() {
        return sScreenSizeChanged;
    }

    /**
     * Whether the display still has the size loadScreenSize read last.
     */
    public static boolean isDisplayUnchanged(Context context) {
        Point size = readDisplaySize(context);
        return size.x == sDisplayWidth && size.y == sDisplayHeight;
    }

    /**
     * A narrow screen (under 360dp), which gets the smaller scene screen.
     */
    public static boolean isCompactScreen() {
        return sContext.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    public static void onLoadFinished() {
        sMisplacedIcons = sGridShrunk;
        sGridShrunk = false;
    }

    public static boolean hasMisplacedIcons() {
        return sMisplacedIcons;
    }

    /**
     * Settings can change while the menu is open, so they are read again.
     */
    public static void onMenuClosed(Context context) {
        reload(context);
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * Screens reach behind the navigation bar.
     */
    public static int getScreenBottomInset() {
        return ScreenUtils.getNavigationBarHeight(sContext);
    }

    /**
     * Presses this close to the top or bottom edge belong to the system bars.
     */
    public static int getEdgeMargin() {
        return ScreenUtils.getStatusBarHeight(sContext);
    }

    public static boolean isLargeScreen() {
        return sContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A 720p screen, which gets smaller icons and titles.
     */
    public static boolean isNote720p() {
        return Math.min(getScreenWidth(), getScreenHeight()) == 720;
    }

    public static boolean isLayoutRtl() {
        return LauncherUtils3.isRtl(sContext.getResources());
    }

    /**
     * 1 to walk forward in layout direction, -1 to walk backward; reverse turns it round.
     */
    public static int getScrollDirection(boolean reverse) {
        return isLayoutRtl() != reverse ? -1 : 1;
    }

    public static boolean isDarkMode() {
        return SystemUtil.isLauncherInDarkMode();
    }

    public static int getCellCountX() {
        return sCellCountX;
    }

    public static int getCellCountY() {
        return sCellCountY;
    }

    public static int getColumnCount() {
        return getCellCountX();
    }

    public static int getRowCount() {
        return getCellCountY();
    }

    /**
     * Columns by rows, as the settings summary shows it: "4*5".
     */
    public static String getGridSize() {
        return getCellCountX() + "*" + getCellCountY();
    }

    public static int getHotseatMaxCount() {
        return getCellCountX();
    }

    public static int getAllAppsColumnCount() {
        return getColumnCount();
    }

    /**
     * Rows of drawer cells that fit on the screen.
     */
    public static int getAllAppsRowCount() {
        return getScreenHeight() / (getCellHeight() + getCellVerticalSpacing() * 2);
    }

    /**
     * On a large screen the drawer background is inset to the drawer's bounds.
     */
    public static boolean useInsetBackground() {
        return isLargeScreen();
    }

    public static int getIconWidth() {
        Resources resources = sContext.getResources();
        int width = isNote720p() ? resources.getDimensionPixelSize(R.dimen.config_note_720p_icon_width)
                : resources.getDimensionPixelSize(R.dimen.config_icon_width_bm);
        return (int) (width * sIconZoomRatio);
    }

    public static int getIconHeight() {
        Resources resources = sContext.getResources();
        int height = isNote720p() ? resources.getDimensionPixelSize(R.dimen.config_note_720p_icon_width)
                : resources.getDimensionPixelSize(R.dimen.config_icon_height_bm);
        return (int) (height * sIconZoomRatio);
    }

    public static int getIconVerticalPadding() {
        return sContext.getResources().getDimensionPixelSize(R.dimen.dp8);
    }

    public static int getCellVerticalSpacing() {
        return sContext.getResources().getDimensionPixelSize(R.dimen.dp12);
    }

    public static int getCellWidth() {
        return getScreenWidth() / getAllAppsColumnCount();
    }

    /**
     * The icon with its padding and room for a two-line title.
     */
    public static int getCellHeight() {
        return getIconHeight() + getIconVerticalPadding() * 2 + ScreenUtils.getDefaultTextSizePx() * 2;
    }

    public static int getCustomizeLayoutWidth() {
        return getCellWidth();
    }

    public static int getCustomizeLayoutHeight() {
        return getCellHeight();
    }

    public static int getCustomizeImageWidth() {
        return getIconWidth();
    }

    public static int getCustomizeImageHeight() {
        return getIconHeight();
    }

    /**
     * The size of one drawer cell.
     */
    public static Point getDisplayConfig() {
        return new Point(getCellWidth(), getCellHeight());
    }

    public static int getSearchBarMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.dp8);
    }

    public static int getThumbnailPaddingTop(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.dp8);
    }

    /**
     * The page indicator sits above the hotseat row and the navigation bar.
     */
    public static int getSlideBarBottomMargin() {
        return getCellHeight() + getScreenBottomInset();
    }

    /**
     * Cells a widget needs for its minimum size in pixels, within the grid.
     */
    /**
     * Fits the widget's span to the current grid.
     */
    public static void updateWidgetSpans(WidgetProviderItem item) {
        Point span = estimateWidgetSpan(item.providerInfo.minWidth, item.providerInfo.minHeight);
        item.spanX = span.x;
        item.spanY = span.y;
    }

    /**
     * Small (720p) screens start the widget list without top padding.
     */
    public static boolean hideFirstRowPadding() {
        return isNote720p();
    }

    public static Point estimateWidgetSpan(int minWidth, int minHeight) {

        int cellWidth = getScreenWidth() / getCellCountX();
        int cellHeight = getScreenHeight() / getCellCountY();
        int spanX = (int) Math.ceil((double) minWidth / cellWidth);
        int spanY = (int) Math.ceil((double) minHeight / cellHeight);
        return new Point(Math.max(1, Math.min(spanX, getCellCountX())), Math.max(1, Math.min(spanY, getCellCountY())));
    }

    public static int getIconStyle() {
        return 0;
    }

    public static int getFolderStyle() {
        return 0;
    }

    public static int getScreenType() {
        return 0;
    }

    public static UserHandle getUser() {
        return Process.myUserHandle();
    }

    public static String getDatabaseName() {
        return "launcher.db";
    }

    /**
     * Low-RAM (Go) devices go without the assistant screen.
     */
    public static boolean isPersonalAssistantSupported() {
        return !SystemUtil.isAndroidGoVersion();
    }

    public static boolean isMinusScreenEnabled() {
        return isPersonalAssistantSupported();
    }

    public static boolean isPocoAssistEnabled() {
        return isMinusScreenEnabled() && DefaultPrefManager.sInstance.getPersonalAssistantSwitch();
    }

    public static boolean isForceTouchEnabled(Context context) {
        return MiuiSettingsUtils.isEnabledForceTouch(context);
    }

    public static boolean isEditModeMenuEnabled() {
        return true;
    }

    public static boolean isEditTopMenuEnabled() {
        return isEditModeMenuEnabled();
    }

    /**
     * Full-screen gesture navigation, as the system setting says.
     */
    public static boolean isFsGestureEnabled() {
        return MiuiSettingsUtils.getGlobalBoolean(sContext.getContentResolver(), MiuiSettingsUtils.FORCE_FSG_NAV_BAR);
    }

    /**
     * With full-screen gestures, the gesture line shows unless the immersive setting hides it.
     */
    public static boolean isGestureLineMode() {
        return isFsGestureEnabled()
                && !MiuiSettingsUtils.getGlobalBoolean(sContext.getContentResolver(), MiuiSettingsUtils.FORCE_IMMERSIVE_NAV_BAR);
    }

    public static boolean isFsGestureAnimDisabled() {
        return !FeatureFlags.enableAnimation;
    }

    public static boolean isAnimationSupported() {
        return FeatureFlags.enableAnimation;
    }

    /**
     * Animated (MAML) icons need the host ROM.
     */
    public static boolean isMamlAnimationDisabled() {
        return !SystemUtil.isMiuiSystem();
    }

    public static boolean isTipsDisabled() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * A theme may place the page indicator itself; none does here.
     */
    public static boolean isPageIndicatorCustomized() {
        return false;
    }

    /**
     * A short vibration as a drag starts.
     */
    public static void performDragFeedback(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(DRAG_FEEDBACK_MILLIS);
        }
    }
}
