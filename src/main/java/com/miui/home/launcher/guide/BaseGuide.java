/*
 * Base for first-launch guide screens. A subclass builds its view in createView, returns it from
 * getGuideView and reports through needsGuide whether it applies. The host assigns guideHost,
 * passes the storage permission answer to onResult and ends the guide through finishGuide.
 */
package com.miui.home.launcher.guide;

import android.content.Context;
import android.view.View;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public abstract class BaseGuide {
    private static final String TAG = "BaseGuide";
    /**
     * Must be assigned by the host before a subclass ends the guide through it.
     */
    public GuideHost guideHost;
    protected WallpaperChoiceView wallpaperView;
    protected boolean completed;
    private Context context;

    public BaseGuide(Context context) {
        this.context = context;
    }

    /**
     * The shown flag lives in the default preferences, so once it is set this stays false across
     * launches.
     */
    public static boolean shouldShowGuide() {
        return !DefaultPrefManager.sInstance.isFirstLaunchGuideShown();
    }

    public static void markGuideShown() {
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
    }

    protected final WallpaperChoiceView createWallpaperChoiceView() {
        wallpaperView = new WallpaperChoiceView(context, this);
        return wallpaperView;
    }

    public abstract void createView();

    public void onResult(boolean storagePermissionResult) {
    }

    public abstract View getGuideView();

    public abstract boolean needsGuide();

    public void finishGuide() {
    }
}
