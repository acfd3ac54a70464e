package com.miui.home.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.game.CmGameSdk;
import com.mi.game.SdkCallback;
import com.mi.game.gamedata.CmGameAppInfo;

import miui.external.ApplicationDelegate;

/**
 * The launcher's application logic, handed its lifecycle by MainApplication. On create it tracks
 * the app's activities (so that going home can finish them) and sets the ad SDK, remote config,
 * the daily analytics report and the game SDK going.
 */
public class LauncherApplication extends ApplicationDelegate {
    /** The game server; every web host of the code is a placeholder. */
    private static final String GAME_HOST = "https://xyx.example";

    public final ActivityTracker stateTracker = new ActivityTracker();
    public LauncherProvider launcherProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = (Application) getBaseContext();
        application.registerActivityLifecycleCallbacks(stateTracker);
        AdvertiseManager.INSTANCE.initAdvertiseSDK(this);
        RemoteConfig.mInstance.init();
        if (!RegionUtil.isRestrictedRegion(this)) {
            RemoteConfig.mInstance.enable();
            RemoteConfig.mInstance.fetchRemoteConfig();
            // The daily report of the settings in use, where analytics may run.
            AnalyticalDataJobService.scheduleJob(this);
        }
        CmGameSdk.init(application, new CmGameAppInfo(getPackageName(), GAME_HOST, RegionUtil.getRegion(this)),
                new SdkCallback() {
                });
    }

    public static Launcher getLauncher(Context context) {
        return Launcher.getLauncher(context);
    }

    /** Starts the activity, opening from the view's place on screen when there is a view. */
    public static void startActivityWithView(Context context, Intent intent, View view) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            intent.setSourceBounds(new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
        }
        context.startActivity(intent);
    }
}
