/*
 * Guide that shows the wallpaper choice screen and decides what a storage permission answer means
 * for it. onResult finishes when the user has already confirmed. Otherwise it updates the
 * selection and preview for a request made earlier for the preview. finishGuide marks the
 * first-launch guide shown and tells the host.
 */
package com.miui.home.launcher.guide;

import android.content.Context;
import android.view.View;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

public final class WallpaperGuide extends BaseGuide {
    private Context context;

    public WallpaperGuide(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void createView() {
        wallpaperView = createWallpaperChoiceView();
    }

    @Override
    public final View getGuideView() {
        return wallpaperView.getView();
    }

    @Override
    public final void onResult(boolean storagePermissionResult) {
        super.onResult(storagePermissionResult);
        // When granted, the guide finishes with the wallpaper applied if the user already
        // confirmed. Otherwise the current wallpaper is selected unless its preview was only a
        // placeholder, and the now readable wallpaper is reloaded.
        if (storagePermissionResult) {
            if (wallpaperView.privacyChecked) {
                wallpaperView.setPocoWallpaperIfNecessary();
                finishGuide();
                EventBuilder.create("First_Launch_Sto_Result").addParam("result", 1).send();
            } else {
                if (wallpaperView.placeholderShown)
                    wallpaperView.setRecommendedBtnChecked();
                else
                    wallpaperView.setCurrentBtnChecked();
                wallpaperView.loadCurrentWallpaper();
            }
        } else {
            // A denial after confirming still ends the guide, logged as result -1; before
            // confirming, the recommended wallpaper is selected.
            if (wallpaperView.privacyChecked) {
                finishGuide();
                EventBuilder.create("First_Launch_Sto_Result").addParam("result", -1).send();
            } else
                wallpaperView.setRecommendedBtnChecked();
        }
        if (wallpaperView.placeholderShown)
            wallpaperView.placeholderShown = false;
    }

    @Override
    public final void finishGuide() {
        super.finishGuide();
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        guideHost.finishGuiding();
    }

    @Override
    public final boolean needsGuide() {
        // Offered regardless of the permission state.
        return true;
    }
}
