/*
 * Handles one received broadcast when run, branching on the intent's action and calling into the
 * launcher, its model or static helpers. Work that queries providers or system services goes into
 * RxJava Observables subscribed on the computation scheduler. Results that touch the UI are
 * observed back on the Android main thread. The lock-screen wallpaper request parses JSON with the
 * launcher's Gson, may apply the wallpaper off the main thread, then records the info or
 * broadcasts a failure result. An action that matches no branch reaches the final return with no
 * effect.
 */
package com.miui.home.launcher;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.launcher.analytics.AnalyticsReporter;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.PortableUtilsInRom;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

final class BroadcastHandler implements Runnable {

    /**
     * Every branch reaches the launcher through this receiver; the intent is the only other state
     * the handler holds.
     */
    final LauncherReceiver outer;

    final Intent intent;

    BroadcastHandler(final LauncherReceiver receiver, final Intent intent) {
        super();

        this.outer = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Each action test puts the constant first, so a null action matches nothing and falls
        // through all branches without throwing.
        if ("android.provider.Telephony.SECRET_CODE".equals(this.intent.getAction())) {
            // Only a data URI host of exactly "4663" starts the export; any other secret code is
            // ignored.
            if ("4663".equals(this.intent.getData().getHost())) {
                // The export runs on the computation scheduler with an empty subscribe, so its
                // Boolean result is dropped.
                Observable.fromCallable((Callable<Boolean>) this::exportDefaultWorkspace)
                        .subscribeOn(Schedulers.computation())
                        .subscribe();
            }

            return;
        } else if ("android.intent.action.USER_PRESENT".equals(this.intent.getAction())) {
            // The theme check can skip the scene refresh, but the user state is refreshed on every
            // USER_PRESENT.
            if (!ThemeUtils.shouldSkipUserPresentUpdate()) {
                this.outer.launcher.updateSceneOnResume();
            }

            LauncherUtils3.refreshUserState();

            return;
        } else if ("android.intent.action.SCREEN_ON".equals(this.intent.getAction())) {
            // Screen-on work runs only while the launcher is not paused and no folder is open;
            // otherwise the action is ignored.
            if (!this.outer.launcher.isPaused && !this.outer.launcher.isFolderOpen()) {
                // The keyguard and running-task queries run off the main thread. The result goes
                // to onTopActivityChanged on the main thread, where it may call showWorkspace.
                Observable.fromCallable((Callable<ComponentName>) this::getLockedTopActivity)
                        .subscribeOn(Schedulers.computation()).observeOn(
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((Consumer<ComponentName>) this::onTopActivityChanged
                                , BroadcastHandler::logScreenOnError);

                return;
            }

            return;
        } else if ("android.intent.action.SCREEN_OFF".equals(this.intent.getAction())) {
            // Lock wallpaper state is synced on every screen off, with no further conditions.
            Launcher.syncLockWallpaper(this.outer.launcher);

            return;
        } else if ("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED".equals(this.intent.getAction())) {
            // The global pause is toggled only while the launcher is resumed. A missing is_show
            // extra counts as false and resumes the threads.
            if (LauncherUtils.isResumed(this.outer.launcher)) {
                if (this.intent.getBooleanExtra("is_show", false)) {
                    MamlUtils.setGlobalThreadPause(true);
                } else {
                    MamlUtils.setGlobalThreadPause(false);
                }
            }

            return;
        } else if ("android.miui.REQUEST_LOCKSCREEN_WALLPAPER".equals(this.intent.getAction())) {
            // There are three request shapes. Wallpaper JSON sets or records a wallpaper, a
            // "showTime" extra alone goes to executeItemTask, and neither goes to updateLockWallpaperIfNeeded.
            String wallpaperJson = this.intent.getStringExtra("wallpaperInfo");
            Uri wallpaperUri = null;
            if (!TextUtils.isEmpty(wallpaperJson)) {
                // Gson maps the JSON onto WallpaperInfo, and only its wallpaperUri is read here.
                // The whole JSON string is kept for applyLockWallpaper.
                WallpaperInfo wallpaperInfo = this.outer.launcher.gson.fromJson(wallpaperJson, WallpaperInfo.class);
                String wallpaper = wallpaperInfo.wallpaperUri;

                if (!TextUtils.isEmpty(wallpaper)) {
                    wallpaperUri = Uri.parse(wallpaper);
                }
                // An empty or missing wallpaperUri leaves the URI null, and that is reported as a
                // failed set instead of being ignored.
                if (wallpaperUri != null) {
                    // shouldApplyWallpaper runs on the computation scheduler because it may set
                    // the lock wallpaper. Its Boolean then picks success or failure in
                    // applyLockWallpaper on the main thread.
                    Observable.just(wallpaperUri)
                            .map(uri -> shouldApplyWallpaper(intent, uri))
                            .subscribeOn(Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((Consumer<Boolean>) apply -> this.applyLockWallpaper(wallpaperJson, apply)
                                    , BroadcastHandler::logWallpaperError);
                } else {
                    // This failure uses the same action and extra that applyLockWallpaper sends
                    // when a wallpaper is rejected.
                    Intent intent = new Intent("com.miui.keyguard.setwallpaper");
                    intent.putExtra("set_lock_wallpaper_result", false);
                    this.outer.launcher.sendBroadcast(intent);

                    return;
                }
            } else if (this.intent.hasExtra("showTime")) {
                long time = this.intent.getLongExtra("showTime", 0L);
                Launcher.executeItemTask(this.outer.launcher, time);

                return;
            } else {
                Launcher.updateLockWallpaperIfNeeded(this.outer.launcher);

                return;
            }

            return;
        } else {
            // Both profile actions lead to the same model refresh, and the SDK check limits this
            // branch to Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ("android.intent.action.MANAGED_PROFILE_ADDED".equals(this.intent.getAction()) || "android.intent.action.MANAGED_PROFILE_REMOVED".equals(this.intent.getAction()))) {
                this.outer.launcher.model.onManagedProfileChanged();
                return;
            }
            if ("miui.intent.action.MIUI_REGION_CHANGED".equals(this.intent.getAction()) || "android.intent.action.LOCALE_CHANGED".equals(this.intent.getAction())) {
                // Region and locale changes both re-run the restricted-region check. When it
                // holds, analytics is paused and remote config disabled; otherwise both are turned
                // back on.
                if (RegionUtil.isRestrictedRegion(MainApplication.getInstance())) {
                    AnalyticsReporter.pause();
                    RemoteConfig.mInstance.disable();
                } else {
                    AnalyticsReporter.resume();
                    RemoteConfig.mInstance.enable();
                }
                return;
            } else if ("com.xiaomi.mihomemanager.clearMiuiHome".equals(this.intent.getAction())) {
                // The clear request is acted on only when getSender reports the expected package;
                // any other sender falls through to the final return.
                if ("com.xiaomi.mihomemanager".equals(LauncherUtils.getSender(this.intent))) {
                    // The database-ready flag must be written before killProcess, because nothing
                    // after the kill runs in this process.
                    DefaultPrefManager.sInstance.putBooleanWithCommit("database_ready_pref_key", false);
                    Process.killProcess(Process.myPid());
                }
            } else {
                if ("android.intent.action.USER_FOREGROUND".equals(this.intent.getAction())) {
                    this.outer.launcher.startTextContentService();
                    LauncherUtils3.refreshUserState();
                } else {
                    if ("com.miui.action.appcompatibility.update".equals(this.intent.getAction())) {
                        LauncherUtils3.updateAppCompatibility(this.outer.launcher.getApplicationContext());
                    } else {
                        if ("com.android.launcher.action.UPDATE_SHORTCUT".equals(this.intent.getAction())) {
                            Launcher.updateShortcut(this.outer.launcher, this.intent);
                        } else {
                            // Unlocking or starting a user notifies the model at once. Deep
                            // shortcuts are then reconciled on the computation scheduler and the
                            // result is dropped.
                            if ("android.intent.action.USER_UNLOCKED".equals(this.intent.getAction()) || "android.intent.action.USER_STARTING".equals(this.intent.getAction())) {
                                this.outer.launcher.model.onUserUnlocked();
                                Observable.fromCallable((Callable<Boolean>) this::refreshDesktop).subscribeOn(Schedulers.computation()).subscribe();
                            } else {
                                if ("android.intent.action.TIMEZONE_CHANGED".equals(this.intent.getAction())) {
                                    Launcher.reloadClockIfNeed(this.outer.launcher);
                                } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(this.intent.getAction())) {
                                    AllAppsContainerView allAppsContainer = this.outer.launcher.allAppsContainer;
                                    // The suggestion reload needs a network connection, a search
                                    // bar controller and its suggest controller; if any one is
                                    // missing, the reload is skipped.
                                    if (LauncherUtils3.isNetworkAvailable(allAppsContainer.getContext()) && (allAppsContainer.searchBarController != null && allAppsContainer.searchBarController.suggestController != null)) {
                                        allAppsContainer.searchBarController.suggestController.reload();
                                    }

                                }
                            }
                        }
                    }
                }

            }

            return;
        }
    }

    /**
     * Asks the settings provider to dump the default workspace, passing the screen id of the
     * workspace's default screen index as the argument. It returns true because RxJava 2's
     * fromCallable needs a non-null value.
     */
    private Boolean exportDefaultWorkspace() {
        LauncherUtils3.callProvider(this.outer.launcher.getApplicationContext()
                , "content://com.ltv.android.oklauncher.launcher.settings/favorites"
                , "dumpDefaultWorkspace", String.valueOf(this.outer.launcher.workspace.getScreenIdByIndex(this.outer.launcher.workspace.getDefaultScreenIndex())));
        return true;
    }

    /**
     * Returns the top activity of the single task from getRunningTasks(1), but only while the
     * keyguard is locked and the skip check does not apply; otherwise it returns null.
     */
    private ComponentName getLockedTopActivity() {
        KeyguardManager keyguardManager = (KeyguardManager) this.outer.launcher.getSystemService("keyguard");

        if (keyguardManager.isKeyguardLocked() && !LauncherUtils3.shouldSkipTopActivityCheck(this.outer.launcher)) {
            return ((ActivityManager) this.outer.launcher.getSystemService("activity")).getRunningTasks(1).get(0).topActivity;
        }

        return null;
    }

    /**
     * Leaves all-apps for the workspace unless the all-apps transition is still running. It hands
     * a new ScreenOnTask to deferUntilBound only when the top activity's class is Launcher and
     * present views have been restored.
     */
    private void onTopActivityChanged(final ComponentName topActivity) {
        if (this.outer.launcher.isAllAppsVisible() && !this.outer.launcher.allAppsTransition.isInTransition()) {
            this.outer.launcher.showWorkspace(false);
        }

        if (topActivity != null && Launcher.class.getName().equals(topActivity.getClassName()) && this.outer.launcher.hasRestoredPresentViews) {

            this.outer.launcher.deferUntilBound(this.outer.launcher.new ScreenOnTask());
        }
    }

    private static void logScreenOnError(final Throwable err) {
        err.getMessage();
    }

    /**
     * Without the apply extra (default false), the wallpaper counts as applied and true is
     * returned; with it, setLockWallpaper's result decides.
     */
    private static Boolean shouldApplyWallpaper(final Intent intent, final Uri uri) {
        if (intent.getBooleanExtra("apply", false)) {
            return WallpaperUtils.setLockWallpaper(uri);
        }

        return true;
    }

    /**
     * On success the raw JSON string, not the parsed object, is stored through the settings
     * preference provider. On failure a broadcast with set_lock_wallpaper_result false is sent.
     */
    private void applyLockWallpaper(final String wallpaperJson, final Boolean applied) {
        if (applied) {
            PortableUtilsInRom.updateCurrentWallpaperInfo(this.outer.launcher, wallpaperJson, "content://com.ltv.android.oklauncher.launcher.settings/preference");
        } else {
            Intent intent = new Intent("com.miui.keyguard.setwallpaper");
            intent.putExtra("set_lock_wallpaper_result", false);
            this.outer.launcher.sendBroadcast(intent);
        }
    }

    private static void logWallpaperError(final Throwable error) {
        error.getMessage();
    }

    /**
     * Reconciles deep shortcuts and returns true, giving fromCallable the non-null value it needs.
     */
    private Boolean refreshDesktop() {
        this.outer.launcher.reconcileDeepShortcuts();
        return true;
    }
}
