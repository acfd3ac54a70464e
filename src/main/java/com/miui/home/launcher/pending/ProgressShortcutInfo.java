/*
 * Workspace shortcut of item type 15 for an app still being installed. It draws download progress,
 * and a click either opens the market details page or hands off to ComponentRecordStore.
 * updateProgress animates the drawn percent toward each new value, records the new state and
 * package name, and swaps the icon when its URI changes. refreshIcon redraws only what is
 * currently visible. fillContentValues adds the icon URI and the component's package to the values
 * the base class writes.
 */
package com.miui.home.launcher.pending;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miui.home.launcher.ComponentRecordStore;
import com.miui.home.launcher.FolderHelper;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.MainApplication;

public final class ProgressShortcutInfo extends ShortcutInfo {
    private final String logTag = "ProShortInfo";
    public String marketPackage = "com.android.vending";
    public String packageName;
    /**
     * Holds either a percent from 0 to 100 or a negative status; it starts at -5, and
     * onShortcutClick skips the ComponentRecordStore hand-off while it is still -5.
     */
    public int progressState = -5;
    /**
     * The percent actually drawn; while the animator runs it trails the latest value.
     */
    public int progressPercent = 0;
    ValueAnimator progressAnimator = null;
    private boolean showProgress = true;

    public ProgressShortcutInfo() {
        itemType = 15;
    }

    public final void updateProgress(final Launcher launcher, int progress, String packageName, Uri iconUri) {
        FolderInfo findFolderInfo;
        // Only animate while the current state is a tracked progress state
        boolean isDownload = progressState == -1 || progressState == -3 || progressState == -4
                || (progressState >= 0 && progressState <= 100);
        if (isDownload) {
            // A negative value or an unchanged percent starts no animation.
            if (progress >= 0 && this.progressPercent != progress) {
                // Start and delta are captured for the listener: going from 40 to 70 gives start
                // 40 and delta 30, so at animated value 0.5 the percent is 40 + 0.5 * 30 = 55.
                final int progressPercent = this.progressPercent;
                final int i = progress - progressPercent;
                if (this.progressAnimator == null) {
                    this.progressAnimator = new ValueAnimator();
                    this.progressAnimator.setInterpolator(new LinearInterpolator());
                    this.progressAnimator.setFloatValues(new float[]{0.0f, 1.0f});
                } else {
                    // When the animator is reused, the old listener is removed first so only the
                    // new one, with its own start and delta, writes the percent.
                    this.progressAnimator.removeAllUpdateListeners();
                    this.progressAnimator.cancel();
                }
                this.progressAnimator.setDuration(550);
                this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        ProgressShortcutInfo.this.progressPercent = (int) (((float) progressPercent) + ((Float) valueAnimator.getAnimatedValue()).floatValue() * ((float) i));
                        refreshIcon(launcher);
                    }
                });
                this.progressAnimator.start();
            } else if (progress == -4 || progress == -5) {
                this.progressPercent = 100;
            }
        }
        // Runs even when the old state was not tracked, so a new state or a changed non-null
        // package name is always recorded; a null package name keeps the stored one.
        if (this.progressState != progress || (packageName != null && !packageName.equals(this.packageName))) {
            if (packageName != null) {
                this.packageName = packageName;
            }
            this.progressState = progress;
            refreshIcon(launcher);
        }
        // A new icon URI clears the cached icon so it is reloaded, then notifies the parent folder
        // if there is one, or else this item's own view.
        if (iconUri != null && (this.iconUri == null || !this.iconUri.equals(iconUri))) {
            this.iconUri = iconUri;
            this.cachedIcon = null;
            FolderHelper.refreshItem(launcher, this);
            findFolderInfo = launcher.getParentFolderInfo(this);
            if (findFolderInfo != null) {
                findFolderInfo.notifyContentChanged();
            } else if (this.iconView != null) {
                this.iconView.updateInfo(launcher, this);
            }
        }
    }

    private void refreshIcon(Launcher launcher) {
        FolderInfo findFolderInfo = launcher.getParentFolderInfo(this);
        if (this.iconView != null) {
            // Repaints only when the view is on the current screen, in container -101, or inside
            // the folder the folder cling has open; otherwise nothing is redrawn.
            if (this.screenId == launcher.workspace.getCurrentScreenId() || this.container == -101L || (findFolderInfo != null && launcher.folderCling.getFolderId() == findFolderInfo.id)) {
                this.iconView.refreshProgress();
                return;
            }
            return;
        }
        // Without its own view, the item shows through a parent folder: a selected folder is
        // notified only while the launcher is not initialized, and an unselected one updates its
        // preview only when it is on the current screen and has an icon.
        if (findFolderInfo != null) {
            if (findFolderInfo.isSelected) {
                if (!launcher.isInitialized) {
                    findFolderInfo.notifyContentChanged();
                }
            } else if (findFolderInfo.screenId == launcher.workspace.getCurrentScreenId() && findFolderInfo.folderIcon != null) {
                findFolderInfo.folderIcon.updatePreview();
            }
        }
    }

    @Override
    public final void fillContentValues(Context context, ContentValues contentValues) {
        super.fillContentValues(context, contentValues);
        if (this.iconUri != null) {
            contentValues.put("iconResource", this.iconUri.toString());
        }
        // A missing intent or component is only logged, so the values are written without
        // iconPackage.
        if (this.intent == null || this.intent.getComponent() == null) {
            Log.d("ProgressShortcutInfo", "progress shortcut's intent or component is null");
        } else {
            contentValues.put("iconPackage", this.intent.getComponent().getPackageName());
        }
    }

    @Override
    public final boolean onShortcutClick(Launcher launcher, View v) {
        // Acts only when the base class did not handle the click, and the click is always reported
        // as consumed.
        if (!super.onShortcutClick(launcher, v)) {
            if (TextUtils.equals(this.marketPackage, "com.android.vending")) {
                try {
                    String packageName = getPackageName();
                    // Opens the market details URI for this package; any exception is printed and
                    // swallowed.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                    LauncherApplication.startActivityWithView(MainApplication.getDelegate(), intent, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.progressState != -5) {
                ComponentRecordStore.getInstance(launcher).handleProgressClick(this);
            }
        }
        return true;
    }
}
