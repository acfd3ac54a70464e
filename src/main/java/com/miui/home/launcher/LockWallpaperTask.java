/*
 * Loads lock-wallpaper dialog extras in the background, then opens the preview activity the
 * wallpaper provider names. The background step takes a show time as the first Long and queries
 * the lock wallpaper provider, then an ad provider, with a Gson-encoded RequestInfo. Along the way
 * it stores the preview and dialog component strings on the launcher. onPostExecute clears
 * isLoadTaskDisabled and starts that preview component with the extras, or calls
 * sendLockWallpaperFailed when either the extras or the component is missing. The launcher fields
 * carry the result between the two phases, so they must be written in the background step before
 * onPostExecute reads them.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.PortableUtilsInRom;

final class LockWallpaperTask extends AsyncTask {

    final Launcher launcher;

    LockWallpaperTask(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return this.loadLockWallpaperBundle((Long[]) params);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Bundle bundle = (Bundle) result;
        // The flag set when loading began is cleared on every outcome, before any check can
        // return.
        this.launcher.isLoadTaskDisabled = false;
        // A null bundle or a missing or unparsable preview component both lead to sendLockWallpaperFailed
        // instead of a preview.
        if (bundle == null) {
            Launcher.sendLockWallpaperFailed(this.launcher);
            return;
        }

        ComponentName componentName = null;
        if (this.launcher.lastIntentAction != null) {
            // lastIntentAction holds the preview component string from the provider result, and
            // unflattenFromString returns null when it cannot parse it.
            componentName = ComponentName.unflattenFromString(this.launcher.lastIntentAction);
        }

        if (componentName == null) {
            Launcher.sendLockWallpaperFailed(this.launcher);
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        // bundle is reused: putExtras already copied the wallpaper extras into the intent, so the
        // variable now holds only the activity options, a custom animation with resource ids 0 and
        // 0.
        bundle = ActivityUtilsCompat.makeCustomAnimation(this.launcher, 0, 0, new Handler()).toBundle();
        try {
            this.launcher.startActivity(intent, bundle);
        } catch (Exception e) {
            // A failed start is only logged; no failure broadcast is sent on this path.
            Log.e("Launcher", "start activity failed.", e);
        }
    }

    /**
     * Clears both component fields before querying, so a failed or partial query leaves them null
     * and onPostExecute reports failure.
     */
    private Bundle loadLockWallpaperBundle(final Long... args) {
        long showTime = args[0];
        this.launcher.isLoadTaskDisabled = true;
        this.launcher.lastIntentAction = null;
        this.launcher.currentAction = null;
        String authority = ThemeUtils.getLockWallpaperProvider(launcher);
        // If the configured provider is reported unavailable, the default authority is used
        // instead. If that provider does not exist either, default extras are returned without any
        // query.
        if (!ThemeUtils.isLockWallpaperProviderAvailable(launcher)) {
            authority = ThemeUtils.DEFAULT_LOCK_WALLPAPER_PROVIDER;
        }
        if (!ContentProviderUtils.isProviderExists(this.launcher, Uri.parse("content://" + authority))) {
            return Launcher.getDefaultExtras();
        }

        String currentWallpaperInfo = PortableUtilsInRom.getCurrentWallpaperInfo(this.launcher
                , "content://com.ltv.android.oklauncher.launcher.settings/preference");
        String currentManifest = null;
        String adInfo = null;

        try {
            RequestInfo requestInfo = new RequestInfo();
            // The same RequestInfo is reused for both queries; the second time it also carries the
            // wallpaperInfos returned by the first provider.
            requestInfo.mode = 2;
            requestInfo.currentWallpaperInfo = this.launcher.gson.fromJson(currentWallpaperInfo, WallpaperInfo.class);
            String requestJson = this.launcher.gson.toJson(requestInfo);
            String request = this.launcher.getLockWallpaperUri("content://" + authority, requestJson);
            ResultInfo resultInfo = this.launcher.gson.fromJson(request, ResultInfo.class);
            if (resultInfo != null) {
                this.launcher.lastIntentAction = resultInfo.previewComponent;
                this.launcher.currentAction = resultInfo.dialogComponent;
                // currentManifest keeps the first provider's list as JSON. adInfo stays null when
                // the ad provider's answer does not parse to a result.
                currentManifest = this.launcher.gson.toJson(resultInfo.wallpaperInfos);
                requestInfo.wallpaperInfos = resultInfo.wallpaperInfos;
                requestJson = this.launcher.gson.toJson(requestInfo);
                request = this.launcher.fetchLockWallpaperUri("content://com.xiaomi.ad.LockScreenAdProvider", requestJson);
                ResultInfo adResultInfo = this.launcher.gson.fromJson(request, ResultInfo.class);
                if (adResultInfo != null) {
                    adInfo = this.launcher.gson.toJson(adResultInfo.wallpaperInfos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Launcher.buildWallpaperDialogExtras(showTime, currentWallpaperInfo, currentManifest, adInfo, this.launcher.currentAction);
    }
}
