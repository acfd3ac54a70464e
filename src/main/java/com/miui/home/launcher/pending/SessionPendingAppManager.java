/*
 * Tracks installs through the platform PackageInstaller. A session callback, delivered on the
 * shared background thread, reacts to session events only for packages added through
 * addPendingPackage. It posts the label and percent to the main thread. There ComponentRecordStore
 * applies the status, and each restored widget placeholder for that package animates its icon to
 * the new percent. getPendingApps returns a snapshot of all current sessions with styled icons,
 * whether tracked or not.
 */
package com.miui.home.launcher.pending;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageInstaller.SessionCallback;
import android.content.pm.PackageInstaller.SessionInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.AppWidgetItem;
import com.miui.home.launcher.ComponentRecordStore;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.PendingAppIcon;
import com.miui.home.launcher.PendingAppWidgetHostView;

import java.util.HashMap;
import java.util.HashSet;

import miui.content.res.IconCustomizer;

public final class SessionPendingAppManager extends PendingAppManager {
    /**
     * All five callbacks go through one refresh that reads the session again instead of using the
     * event arguments, so the success flag, progress and active values passed in are not used.
     */
    private final SessionCallback sessionCallback = new SessionCallback() {
        @Override
        public final void onCreated(int sessionId) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onFinished(int sessionId, boolean success) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onProgressChanged(int sessionId, float progress) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onActiveChanged(int sessionId, boolean active) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onBadgingChanged(int sessionId) {
            updateSessionProgress(sessionId);
        }

        private void updateSessionProgress(int sessionId) {
            // A null session info, such as for a session that no longer exists, skips the update.
            SessionInfo sessionInfo = SessionPendingAppManager.this.packageInstaller.getSessionInfo(sessionId);
            if (sessionInfo != null && sessionInfo.getAppPackageName() != null) {
                // Packages never added, or already removed through removeRestoredPackage, are
                // ignored.
                if (SessionPendingAppManager.this.pendingPackages.contains(sessionInfo.getAppPackageName())) {
                    CharSequence appLabel = sessionInfo.getAppLabel();
                    // A null or empty installer label falls back to the downloading string
                    // resource.
                    if (TextUtils.isEmpty(appLabel)) {
                        appLabel = MainApplication.getDelegate().getString(R.string.status_downloading);
                    }
                    // Copied into final locals so the posted runnable uses the values read now on
                    // the callback thread.
                    final String packageName = sessionInfo.getAppPackageName();
                    final String label = appLabel.toString();
                    // Session progress is a fraction that is scaled and truncated, so 0.457
                    // becomes 45.
                    final int progress = (int) (sessionInfo.getProgress() * 100.0f);
                    // Apply the progress on the main thread
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ComponentRecordStore.getInstance(MainApplication.getDelegate()).applyProgressStatus(
                                    new String[]{ packageName },
                                    new String[]{ label },
                                    new int[]{ progress },
                                    new String[]{ ProgressConstants.DEFAULT_TYPE },
                                    "com.android.vending");
                            // With no launcher available, only the record store is updated.
                            Launcher launcher = LauncherApplication.getLauncher(context);
                            if (launcher != null) {
                                for (ItemInfo itemInfo : launcher.pendingItems) {
                                    if (itemInfo instanceof AppWidgetItem) {
                                        AppWidgetItem appWidgetItem = (AppWidgetItem) itemInfo;
                                        // Matches restored widgets by provider package; the
                                        // percent is stored in spanX, and the host view's
                                        // info.spanX is read back below as the animation target.
                                        if (appWidgetItem.isRestored() && appWidgetItem.provider.getPackageName().equals(packageName)) {
                                            appWidgetItem.spanX = progress;
                                            if (appWidgetItem.hostView instanceof PendingAppWidgetHostView) {
                                                PendingAppWidgetHostView pendingAppWidgetHostView = (PendingAppWidgetHostView) appWidgetItem.hostView;
                                                if (pendingAppWidgetHostView.icon != null) {
                                                    // Animate the icon from its current progress to the new one
                                                    PendingAppIcon pendingAppIcon = pendingAppWidgetHostView.icon;
                                                    int targetProgress = pendingAppWidgetHostView.info.spanX;
                                                    int startProgress = pendingAppIcon.progress;
                                                    int progressDelta = targetProgress - pendingAppIcon.progress;
                                                    // Cancel and clear before adding the new listener so
                                                    // a single listener with the current start and delta
                                                    // drives the icon; from 30 to 80 the delta is 50.
                                                    pendingAppIcon.progressAnimator.cancel();
                                                    pendingAppIcon.progressAnimator.removeAllUpdateListeners();
                                                    pendingAppIcon.progressAnimator.addUpdateListener(
                                                            new PendingAppIcon.ProgressUpdateListener(pendingAppIcon, startProgress, progressDelta));
                                                    pendingAppIcon.progressAnimator.start();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Context from the first getInstance call, used to load the default icon and resources and to
     * look up the launcher.
     */
    Context context;
    private Handler mainHandler;
    /**
     * Package names whose session events are forwarded; a name stays until removeRestoredPackage
     * drops it.
     */
    private final HashSet<String> pendingPackages;
    private final PackageInstaller packageInstaller;

    SessionPendingAppManager(Context context) {
        this.context = context;
        this.pendingPackages = new HashSet();
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        // Callbacks arrive on the shared background thread, which is why the refresh posts its
        // results through mainHandler.
        this.packageInstaller.registerSessionCallback(this.sessionCallback, PendingBackgroundThread.getHandler());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final HashMap<String, PendingAppInfo> getPendingApps() {
        HashMap<String, PendingAppInfo> pendingAppInfoMap = new HashMap<>();
        // Every session with a package name is included; a later session for the same package
        // replaces an earlier one in the map.
        for (SessionInfo sessionInfo : this.packageInstaller.getAllSessions()) {
            String appPackageName = sessionInfo.getAppPackageName();
            if (appPackageName != null) {
                BitmapDrawable bitmapDrawable = null;
                Bitmap appIcon = sessionInfo.getAppIcon();
                // A missing or recycled icon is replaced by the styled platform default app icon;
                // if that lookup returns null, the entry has a null icon.
                if (appIcon == null || appIcon.isRecycled()) {
                    Drawable defaultIcon = ContextCompat.getDrawable(this.context, android.R.mipmap.sym_def_app_icon);
                    if (defaultIcon != null) {
                        bitmapDrawable = IconCustomizer.generateIconStyleDrawable(defaultIcon);
                    }
                } else {
                    BitmapDrawable bitmapDrawable2 = new BitmapDrawable(this.context.getResources(), appIcon);
                    bitmapDrawable = IconCustomizer.generateIconStyleDrawable(bitmapDrawable2);
                }
                // The percent is truncated as in the callback, so 0.999 gives 99.
                PendingAppInfo pendingAppInfo = new PendingAppInfo(sessionInfo.getAppLabel(), (int) (100.0f * sessionInfo.getProgress()), bitmapDrawable);
                pendingAppInfoMap.put(appPackageName, pendingAppInfo);
            }
        }
        return pendingAppInfoMap;
    }

    @Override
    public final void removeRestoredPackage(String packageName) {
        // Removing a name that is not tracked changes nothing.
        this.pendingPackages.remove(packageName);
    }

    @Override
    public final void addPendingPackage(String packageName) {
        // Adding a name twice keeps one copy, and a single removal untracks it.
        this.pendingPackages.add(packageName);
    }
}
