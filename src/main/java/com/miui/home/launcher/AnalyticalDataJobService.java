/*
 * Sends a daily analytics report through the platform job scheduler. scheduleJob registers a
 * periodic job bound to this service unless one with the same id is already pending. When the job
 * starts, onStartJob checks that the application instance exists, fetches the remote config and
 * runs reportAnalytics on a new thread. reportAnalytics sends up to three events: the number of
 * launcher activities, a snapshot of setting switches, and the assistant card order when the
 * assistant switch is on.
 */
package com.miui.home.launcher;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.mi.android.globallauncher.commonlib.util.Constants;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingOrderManager;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.transition.TransitionEffects;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.settings.NotificationBadgeUtil;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.customize.IconCustomizeFragment;

import java.util.List;

public class AnalyticalDataJobService extends JobService {
    /** The app-category update job has id 2. */
    private static final int JOB_ID = 1;

    /**
     * Asks for the report once a day on any network, unless it is already asked for (asking again
     * would start its day anew).
     */
    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return;
            }
        }
        // 86400000 ms is 24 hours; NETWORK_TYPE_ANY makes the job wait until some network
        // connection is available.
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, AnalyticalDataJobService.class))
                .setPeriodic(86400000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // With no application instance, nothing is reported and false is returned, which tells the
        // scheduler that no work is still running.
        if (MainApplication.getInstance() == null) {
            Log.w("AnalyticDataJobService", "onStartJob , something is error!");
            return false;
        }
        RemoteConfig remoteConfig = RemoteConfig.mInstance;
        remoteConfig.fetchRemoteConfig();
        // The report runs off the calling thread; returning true keeps the job open until
        // reportAnalytics calls jobFinished at its end.
        new Thread(() -> reportAnalytics(jobParameters)).start();
        return true;
    }

    private void reportAnalytics(JobParameters jobParameters) {
        // The app count has its own try block, so a failing package query is logged and the switch
        // event below is still sent.
        try {
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 64);
            if (resolveInfoList != null) {
                EventBuilder.create("Installed_App_Amount")
                        .addParam("app_amount", resolveInfoList.size())
                        .send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Boolean settings are sent as 1 for on and -1 for off, so a hidden-apps setting that is
        // off is sent as hide_app = -1. Other params carry the stored index, type, grid size or
        // effect name as they are. set_default_launcher is ENABLED only when the default launcher
        // package equals this app's own package.
        EventBuilder switchEvent = EventBuilder.create("Set_Switch")
                .addParam("hide_app", HideAppsUtils.isHideAppsEnabled() ? 1 : -1)
                .addParam("auto_group", DefaultPrefManager.sInstance.isAllAppsModeCategory() ? 1 : -1)
                .addParam("color_group", DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn() ? 1 : -1)
                .addParam("ms", DefaultPrefManager.sInstance.getPersonalAssistantSwitch() ? 1 : -1)
                .addParam("theme", DrawerBackgroundHelper.getCurrentUiModeIndex())
                .addParam("drawer_bg", DefaultPrefManager.sInstance.getDrawerTransparencyType())
                .addParam("lock_homescreen", DefaultPrefManager.sInstance.isDoubleTapOn() ? 1 : -1)
                .addParam("grid", LauncherConfig.getGridSize())
                .addParam("iconsize", IconCustomizeFragment.getZoomIndex())
                .addParam("lock_homescreen_2", DefaultPrefManager.sInstance.getLockMode())
                .addParam("vibrate", DefaultPrefManager.sInstance.isScrollbarVibratorEnable() ? 1 : -1)
                .addParam("Effects", TransitionEffects.getName(DefaultPrefManager.sInstance.getTransformationType()))
                .addParam("suggestion", DefaultPrefManager.sInstance.isPredictAppSwitchOn() ? 1 : -1)
                .addParam("group_type", AppCategoryManager.sInstance.getCategoryModel().isMigrated() ? 1 : -1)
                .addParam("set_default_launcher", LauncherUtils3.getDefaultLauncherPackage(getApplicationContext()).equals(getApplicationContext().getPackageName())
                        ? Constants.StateCodes.StateValues.ENABLED : Constants.StateCodes.StateValues.DISABLED);
        // The badge param is sent only when notification access is granted, and it uses 1 for on
        // and 2 for off instead of the 1/-1 scheme above.
        if (PermissionUtils.isNotificationAccessGranted(getApplicationContext())) {
            switchEvent.addParam("badge", NotificationBadgeUtil.isBadgeEnabled() ? 1 : 2);
        }
        switchEvent.send();
        // The card order is sent only while the assistant switch is on; quantity is the list size
        // and order is the list's toString text.
        if (DefaultPrefManager.sInstance.getPersonalAssistantSwitch()) {
            List<CardInfo> cardInfos = SettingOrderManager.getInstance().getOrderedCards(getApplicationContext());
            EventBuilder.create("Ms_Order")
                    .addParam("quantity", cardInfos.size())
                    .addParam("order", cardInfos.toString())
                    .send();
        }
        // false asks for no retry; the next run comes from the periodic schedule.
        jobFinished(jobParameters, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If the system stops the job, it is not rescheduled; this method does not stop the report
        // thread.
        return false;
    }
}
