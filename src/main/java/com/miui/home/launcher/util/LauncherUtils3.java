package com.miui.home.launcher.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.mi.android.globallauncher.commonlib.util.FileUtils2;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.globallauncher.commonlib.util.StatusBarUtils;
import com.miui.home.R;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.forcetouch.MenuItem2;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.launcher.utils.ContentProviderUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Static helpers shared by the launcher: platform levels, host-ROM features, package queries,
 * sizes, accessibility, main-thread posting and the data-upgrade gate. Host-ROM features answer
 * through SystemUtil, so off the host ROM they read as not supported.
 */
public final class LauncherUtils3 {
    private static final String TAG = "Launcher.Utils";
    public static final boolean ATLEAST_MARSHMALLOW = LauncherUtils2.AT_LEAST_M;
    // The fingerprint API arrived with Marshmallow.
    public static final boolean FINGERPRINT_SUPPORTED = LauncherUtils2.AT_LEAST_M;
    // From Android 10 on, the home app is chosen on the system's Home settings screen.
    public static final boolean USE_HOME_SETTINGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    // WindowManager.LayoutParams.layoutInDisplayCutoutMode exists from Android P on.
    public static final boolean hasDisplayCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean supportsMultiWindow = LauncherUtils2.AT_LEAST_N;
    // USER_UNLOCKED and direct boot exist from Android N on.
    public static final boolean supportsUserUnlock = LauncherUtils2.AT_LEAST_N;
    // Deep shortcuts (LauncherApps shortcuts) exist from Android N MR1 on.
    public static final boolean deepShortcutsEnabled = LauncherUtils2.AT_LEAST_N_MR1;
    /**
     * Set to skip loading the current wallpaper in the first-start guide, which may ask for the
     * storage permission at once.
     */
    public static boolean sSkipWallpaperPreview = false;
    private static final String[] MARKET_PACKAGES = {"com.xiaomi.mipicks", "com.xiaomi.market", "com.android.vending"};
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Upgrade gate: the launcher data lives in credential-protected storage, which opens only
     * once the user has unlocked the device (direct boot, Android N on). Until then the data
     * upgrade and the work waiting in ThreadPoolHelper.awaitIdle hold off.
     */
    private static volatile boolean sUserUnlocked;
    private static Transliterator sSpellingTransliterator;

    private LauncherUtils3() {
    }

    public static boolean isAtLeastM() {
        return LauncherUtils2.AT_LEAST_M;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isMiui() {
        return DeviceInfoUtils.isMiui();
    }

    public static boolean isMiuiSystem() {
        return SystemUtil.isMiuiSystem();
    }

    /**
     * True when this launcher is the host ROM's built-in home app.
     */
    public static boolean isMiuiLauncher() {
        return SystemUtil.isMiuiDefaultLauncher();
    }

    public static boolean isDebug() {
        return FeatureFlags.isDebugMode;
    }

    public static boolean isLiteMode() {
        return SystemUtil.isAndroidGoVersion();
    }

    public static boolean isDrawerEnabled() {
        return FeatureFlags.enableDrawer;
    }

    public static boolean isGuideSuppressed() {
        return FeatureFlags.isTestMode;
    }

    /**
     * The host ROM's backup of the launcher data.
     */
    public static boolean isSupported() {
        return SystemUtil.isMiuiSystem();
    }

    /**
     * A component is supported when its activity is there for its user.
     */
    public static boolean isSupported(ComponentKey componentKey) {
        return isAppAvailable(componentKey);
    }

    public static boolean isXSpaceSupported() {
        return SystemUtil.isMiuiSystem();
    }

    public static boolean isProtectedDataEnabled() {
        return SystemUtil.isMiuiSystem();
    }

    public static boolean isGestureLockSupported() {
        return SystemUtil.isMiuiSystem();
    }

    /**
     * The built-in home app picks the preferred home itself (PreferredSettings) and needs no
     * set-default guide.
     */
    public static boolean usePreferredSettings() {
        return isMiuiLauncher();
    }

    public static boolean shouldSkipSetDefault() {
        return isMiuiLauncher();
    }

    /**
     * The "System" icon-pack entry shows this launcher's icon unless it is the built-in home app.
     */
    public static boolean useLauncherIcon() {
        return !isMiuiLauncher();
    }

    /**
     * Only a system app may delete packages silently, which the uninstall dialog does.
     */
    public static boolean useUninstallDialog() {
        return isSystemLauncher();
    }

    /**
     * Disabling the status-bar clock needs the system's status-bar permission.
     */
    public static boolean canUpdateStatusBarClock() {
        return isSystemLauncher();
    }

    /**
     * AsyncTask.setDefaultExecutor is hidden API, which Android P and later refuse.
     */
    public static boolean canSetAsyncTaskExecutor() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * The host ROM draws notification badges itself.
     */
    public static boolean isNotificationBadgeSupported() {
        return !isMiui();
    }

    public static boolean isNotificationTipSupported() {
        return isNotificationBadgeSupported();
    }

    public static boolean isNotificationTipDisabled() {
        return false;
    }

    /**
     * A system-wide dark theme for the drawer to follow exists from Android Q on.
     */
    public static boolean checkUiModeSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isSystemLauncher() {
        return (MainApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * System apps cannot be uninstalled. An unknown package is not protected.
     */
    public static boolean isPackageProtected(Context context, String packageName) {
        try {
            return (context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package of the activity that answers the HOME intent by default: the resolver's own
     * package ("android") while no default is set, and null when nothing answers.
     */
    public static String getDefaultLauncherPackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public static boolean isDefaultLauncher() {
        Context context = MainApplication.getInstance();
        return context.getPackageName().equals(getDefaultLauncherPackage(context));
    }

    /**
     * The package whose launcher should run as home: this one.
     */
    public static String getDesiredHomePackage() {
        return MainApplication.getInstance().getPackageName();
    }

    /**
     * True when another package is to run as home, so this instance must not set itself up.
     */
    public static boolean shouldAbortLaunch(String packageName) {
        return !MainApplication.getInstance().getPackageName().equals(packageName);
    }

    public static boolean checkPackage(String packageName) {
        return shouldAbortLaunch(packageName);
    }

    /**
     * Hands home over to packageName's HOME activity and closes this one.
     */
    public static void handlePackage(Activity activity, String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(home);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No home activity in " + packageName, e);
        }
        activity.finish();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * -1 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /**
     * Click counts from an earlier version are kept after an update; a fresh install starts over.
     */
    public static boolean keepsClickCounts(Context context) {
        return getFirstInstallTime(context) != getLastUpdateTime(context);
    }

    /**
     * Every app but the launcher itself may be predicted.
     */
    public static boolean isPredictablePackage(String packageName) {
        return !MainApplication.getInstance().getPackageName().equals(packageName);
    }

    /**
     * The first installed app store, in the same order as the drawer's store check; null when
     * none is installed.
     */
    public static String getMarketPackageName(Context context) {
        for (String packageName : MARKET_PACKAGES) {
            if (isPackageInstalled(context, packageName)) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * The app that handles intent by default. Null when none does, or when several do and the
     * system would ask (the resolver lives in package "android").
     */
    public static ComponentName resolveActivity(Intent intent) {
        ResolveInfo info = MainApplication.getInstance().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Launchable activities of packageName for the current user.
     */
    public static List<LauncherActivityInfo> getActivityList(String packageName) {
        Context context = MainApplication.getInstance();
        return LauncherAppsCompat.getInstance(context).getActivityList(packageName, Process.myUserHandle());
    }

    /**
     * Every launchable activity of the current user.
     */
    public static List<LauncherActivityInfo> getAllActivityList() {
        return getActivityList(null);
    }

    public static boolean isAppAvailable(ComponentKey componentKey) {
        Context context = MainApplication.getInstance();
        for (LauncherActivityInfo info : LauncherAppsCompat.getInstance(context)
                .getActivityList(componentKey.componentName.getPackageName(), componentKey.user)) {
            if (componentKey.componentName.equals(info.getComponentName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The intent that stands for a pinned or dynamic shortcut: its package and id, and the
     * activity that published it.
     */
    public static Intent createShortcutIntent(ShortcutInfo shortcutInfo) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory("com.android.launcher3.DEEP_SHORTCUT")
                .setComponent(shortcutInfo.getActivity())
                .setPackage(shortcutInfo.getPackage())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("shortcut_id", shortcutInfo.getId());
    }

    /**
     * True when an app shows the alarms.
     */
    public static boolean checkAlarmClock() {
        return resolveActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS)) != null;
    }

    /**
     * True on a phone-sized screen, false on a tablet.
     */
    public static boolean checkDeviceType() {
        return !LauncherConfig.isLargeScreen();
    }

    public static boolean shouldCenterClock() {
        return true;
    }

    public static boolean useNewClockStyle() {
        return true;
    }

    public static boolean shouldResetViews(Context context) {
        return false;
    }

    public static boolean shouldSkipTopActivityCheck(Context context) {
        return false;
    }

    public static Bundle callProvider(Context context, String uri, String method, String arg) {
        return ContentProviderUtils.getResultFromProvider(context, uri, method, arg, null);
    }

    /**
     * Watches uri for every user through the hidden UserHandle.USER_ALL (-1) overload. Throws when
     * the platform refuses it, so the caller can fall back to the current user.
     */
    public static void registerContentObserverOnUserAll(ContentResolver resolver, Uri uri, ContentObserver observer) throws Exception {
        ContentResolver.class.getMethod("registerContentObserver", Uri.class, boolean.class, ContentObserver.class, int.class)
                .invoke(resolver, uri, false, observer, -1);
    }

    /**
     * The host ROM's app-compatibility list, which this device does not have.
     */
    public static void updateAppCompatibility(Context context) {
    }

    public static void setupActivity(Activity activity) {
        StatusBarUtils.applyStatusBarStyle(activity);
    }

    /**
     * Opens a mail app with a new message to address.
     */
    public static void sendEmail(String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MainApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No mail app", e);
        }
    }

    public static void onForgetPatternClicked() {
        Log.d(TAG, "forget pattern clicked");
    }

    /**
     * Force touch is a host-ROM feature; nothing to start here.
     */
    public static void onForceTouchStart() {
    }

    /**
     * The force-touch menu's rows for the app packageName (titled title): its details screen and,
     * unless it is a system app, its uninstall; null when the app is not installed.
     */
    public static ArrayList<MenuItem2> getAppMenuItems(String packageName, String title, Context context) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Uri packageUri = Uri.fromParts("package", packageName, null);
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(activityMenuItem(context.getResources().getDrawable(android.R.drawable.ic_menu_info_details),
                context.getString(R.string.app_info_shortcut), title,
                new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)));
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            items.add(activityMenuItem(context.getResources().getDrawable(android.R.drawable.ic_menu_delete),
                    context.getString(R.string.uninstall_drop_target_label), title, new Intent(Intent.ACTION_DELETE, packageUri)));
        }
        return items;
    }

    /**
     * The force-touch menu's rows for the deep shortcuts (dynamic and manifest ones) that the app
     * packageName publishes, each starting the shortcut's intent; null when it has none.
     */
    public static ArrayList<MenuItem2> getShortcutMenuItems(String packageName, String title, Context context) {
        ArrayList<MenuItem2> items = new ArrayList<>();
        for (ShortcutEntry entry : DeepShortcutManager.getInstance(context).queryShortcuts(null, null, Process.myUserHandle())) {
            ShortcutInfo shortcut = entry.info;
            if (shortcut.getPackage().equals(packageName) && shortcut.isEnabled()
                    && (shortcut.isDynamic() || shortcut.isDeclaredInManifest())) {
                Bitmap icon = LauncherIcons.createShortcutIcon(entry, context, false);
                CharSequence label = TextUtils.isEmpty(shortcut.getShortLabel()) ? shortcut.getLongLabel() : shortcut.getShortLabel();
                items.add(activityMenuItem(icon == null ? null : new BitmapDrawable(context.getResources(), icon), label, title,
                        createShortcutIntent(shortcut)));
            }
        }
        return items.isEmpty() ? null : items;
    }

    private static MenuItem2 activityMenuItem(Drawable icon, CharSequence title, CharSequence desc, Intent intent) {
        MenuItem2 item = new MenuItem2();
        item.icon = icon;
        item.title = title;
        item.desc = desc;
        item.intent = intent == null ? null : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        item.intentType = "activity";
        return item;
    }

    public static boolean canUpgrade() {
        refreshUserState();
        return sUserUnlocked;
    }

    /**
     * Runs before the data upgrade. PreferenceUtils keeps its file in device-protected storage
     * from Android N on, so a file an older version left in credential storage moves there.
     */
    public static void prepareUpgrade(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createDeviceProtectedStorageContext().moveSharedPreferencesFrom(context, "launcher_sharedpreference");
        }
    }

    public static void startPreparing() {
        refreshUserState();
    }

    public static boolean isPrepared() {
        if (!sUserUnlocked) {
            refreshUserState();
        }
        return sUserUnlocked;
    }

    /**
     * Reads again whether the user has unlocked, after a user-present or user-switch broadcast.
     */
    public static void refreshUserState() {
        Context context = SystemUtil.getNormalBaseContext();
        sUserUnlocked = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }

    public static void refreshState() {
        refreshUserState();
    }

    /**
     * Makes sure the launcher config is set up; does nothing once it is.
     */
    public static void ensureInitialized() {
        LauncherConfig.init(MainApplication.getInstance(), false);
    }

    public static int dpToPx(float dp) {
        return ScreenUtils.dpToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return LauncherUtils2.dpToPx(context, dp);
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return LauncherUtils2.dipToPx(dp, metrics);
    }

    public static int dpToPxByMetrics(float dp, DisplayMetrics metrics) {
        return dpToPx(dp, metrics);
    }

    public static float pxToDp(float px, DisplayMetrics metrics) {
        return px / metrics.density;
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * Launcher windows draw behind a transparent status bar (Lollipop on).
     */
    public static boolean isTransparentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean shouldPadForStatusBar() {
        return isTransparentStatusBar();
    }

    public static boolean hasNotch() {
        return SystemUtil.isNotch();
    }

    /**
     * The ROM's notch height, else the status bar height that the notch sits in.
     */
    public static int getNotchHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : getStatusBarHeight(context);
    }

    public static boolean hasTopInset() {
        return hasNotch();
    }

    public static int getTopInset(Context context) {
        return getNotchHeight(context);
    }

    public static int getTopPadding(Context context) {
        return getStatusBarHeight(context);
    }

    /**
     * A light status bar needs Android M.
     */
    public static boolean isLightStatusBar() {
        return LauncherUtils2.AT_LEAST_M;
    }

    /**
     * A light navigation bar needs Android O.
     */
    public static boolean isLightNavBar() {
        return isAtLeastOreo();
    }

    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getLocaleString(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * The text spelled in Latin letters, one word per ideograph: "微信" gives "wei xin". Latin text
     * comes back as it is; before Android Q there is no transliterator and all text does.
     */
    public static String toSpelling(CharSequence text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text.toString();
        }
        if (sSpellingTransliterator == null) {
            sSpellingTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sSpellingTransliterator.transliterate(text.toString());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Null instead of an error when the size is empty or memory runs out.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            Log.w(TAG, "createBitmapSafely " + width + "x" + height, e);
            return null;
        }
    }

    public static Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        Drawable drawable = wallpaperManager.getDrawable();
        return drawable == null ? null : drawableToBitmap(drawable);
    }

    /**
     * The average colour of the drawable.
     */
    public static int getDrawableColor(Drawable drawable) {
        return Bitmap.createScaledBitmap(drawableToBitmap(drawable), 1, 1, true).getPixel(0, 0);
    }

    /**
     * overlay laid over an opaque color by its own alpha.
     */
    public static int blendColor(int color, int overlay) {
        return LauncherUtils2.blendColors(Color.alpha(overlay) / 255f, color | 0xFF000000, overlay | 0xFF000000);
    }

    /**
     * Puts the top-left corner of view, in target's coordinates, into location. When target is an
     * ancestor of view the point is mapped up the parent chain (view's own scroll counted when
     * includeRoot is set); otherwise the two window positions are compared.
     */
    public static void computeLocation(View view, View target, float[] location, boolean includeRoot, boolean targetIsAncestor) {
        int[] point = new int[2];
        if (targetIsAncestor) {
            LauncherUtils2.mapCoordsToAncestor(view, target, point, includeRoot);
        } else {
            int[] targetPoint = new int[2];
            view.getLocationInWindow(point);
            target.getLocationInWindow(targetPoint);
            point[0] -= targetPoint[0];
            point[1] -= targetPoint[1];
        }
        location[0] = point[0];
        location[1] = point[1];
    }

    /**
     * True while (x, y), in view's coordinates, lies inside view widened by slop on every side.
     */
    public static boolean pointInView(View view, float x, float y, float slop) {
        return x >= -slop && y >= -slop && x < view.getWidth() + slop && y < view.getHeight() + slop;
    }

    /**
     * The tags of views, in order. The array has the element type the caller assigns it to, which
     * the compiler passes in as the empty type argument.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> T[] getItemInfos(View[] views, T... type) {
        T[] infos = Arrays.copyOf(type, views.length);
        for (int i = 0; i < views.length; i++) {
            infos[i] = (T) views[i].getTag();
        }
        return infos;
    }

    public static void notifyCellsLocked(Context context) {
        showToast(context, R.string.pref_lock_screen_cells, Toast.LENGTH_SHORT);
    }

    /**
     * Images are not loaded while Data Saver restricts background data.
     */
    public static boolean isImageLoadingDisabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getRestrictBackgroundStatus()
                == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean hasSecureLock(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

    /**
     * False when a device admin has turned fingerprint unlock off.
     */
    public static boolean isFingerprintAllowed(Context context) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return (manager.getKeyguardDisabledFeatures(null) & DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT) == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    /**
     * Copies source to every destination; true when all copies succeed.
     */
    public static boolean copyFile(String source, String... destinations) {
        boolean result = true;
        for (String destination : destinations) {
            result &= FileUtils2.copyFile(new File(source), new File(destination));
        }
        return result;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }

    public static void releaseMemory() {
        Runtime.getRuntime().gc();
    }

    /**
     * Writes the default preferences to disk, so the files about to be copied are current.
     */
    public static void prepareForBackup(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().commit();
    }

    private static AccessibilityManager getAccessibilityManager() {
        return (AccessibilityManager) MainApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static void announceForAccessibility(int resId) {
        announceForAccessibility(() -> MainApplication.getInstance().getString(resId));
    }

    /**
     * The text is built only when accessibility is on.
     */
    public static void announceForAccessibility(Callable<? extends CharSequence> text) {
        AccessibilityManager manager = getAccessibilityManager();
        if (!manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        try {
            event.getText().add(text.call());
        } catch (Exception e) {
            Log.w(TAG, "announceForAccessibility", e);
            return;
        }
        manager.sendAccessibilityEvent(event);
    }

    public static void runWhenAccessibilityEnabled(Runnable runnable) {
        if (getAccessibilityManager().isEnabled()) {
            runnable.run();
        }
    }

    public static void requestAccessibilityFocus(View view) {
        if (view != null && getAccessibilityManager().isEnabled()) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /**
     * Runs once the main thread has nothing else queued.
     */
    public static void postWhenIdle(Runnable runnable) {
        sMainHandler.post(() -> Looper.myQueue().addIdleHandler(() -> {
            runnable.run();
            return false;
        }));
    }

    public static void traceStartup() {
        if (isDebug()) {
            Log.d(TAG, "startup at " + SystemClock.uptimeMillis());
        }
    }

    public static void traceTimestamp() {
        if (isDebug()) {
            Log.d(TAG, "timestamp " + SystemClock.uptimeMillis());
        }
    }

    public static void onHomeLoaded(Activity activity) {
        Log.d(TAG, "home loaded at " + SystemClock.uptimeMillis());
    }
}
