/*
 * Runs as a scheduled job that refreshes app category data from a loader while the all-apps screen
 * is in category mode. scheduleJob registers it as a seven-day periodic job with id 2 if the
 * service component is enabled, and cancelJob removes it by the same id. onStartJob decides
 * whether an update is due, collects installed package names, then loads updates on the
 * computation scheduler and handles the result on the database executor. The success path applies
 * the updates, stores the current time as the update time, refreshes a live Launcher and finishes
 * without reschedule, while the error path finishes asking for a retry.
 */
package com.miui.home.launcher.data.apps;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.allapps.category.CategoryDataSource;
import com.miui.home.launcher.concurrent.ThreadPoolManager;
import com.miui.home.launcher.data.loader.AppCategorySearchLoader;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryInfoUpdateService extends JobService {

    /**
     * Package names of installed apps, gathered in onStartJob before the load begins and handed to
     * applyUpdates in onCategoriesLoaded.
     */
    private List<String> installedPackages = new ArrayList<>();
    private CategoryDataSource categoryModel;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextUtils.wrapContext(context));
    }

    @Override
    public boolean onStartJob(final JobParameters jobParams) {
        // Returning false tells JobScheduler there is no pending work, so jobFinished is not
        // called on this path.
        if (MainApplication.getInstance() == null) {
            Log.w("AppCategoryInfoUpdate","onStartJob , something is error!");
            return false;
        }
        categoryModel = 
            AppCategoryManager.sInstance.getCategoryModel();

        long updateTime = DefaultPrefManager.sInstance.getAppCategoryUpdateTime();
        boolean categoryMode = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        boolean timeReached = System.currentTimeMillis() > updateTime;
        // Example: with updateTime eight days ago the elapsed time is 691200000 ms, above
        // 604800000, so weekPassed is false and the update runs; one day ago makes both flags true
        // and skips it. An updateTime in the future makes timeReached false, which also lets the
        // update run.
        boolean weekPassed = System.currentTimeMillis() - updateTime < 7 * 86400000;
        // The update is also skipped when category mode is off or the model reports isMigrated.
        boolean shouldUpdate = categoryMode && 
            (!timeReached || !weekPassed) && 
            !categoryModel.isMigrated();
        
        if (shouldUpdate) {
            for (PackageInfo pkgInfo : this.getPackageManager().getInstalledPackages(0)) {
                this.installedPackages.add(pkgInfo.packageName);
            }
            AppCategorySearchLoader appCategorySearchLoader = new AppCategorySearchLoader(this.getApplicationContext());
            // Loading runs on the computation scheduler and both callbacks run on the database
            // executor; each callback calls jobFinished, which is why onStartJob returns true
            // while work is still in flight.
            appCategorySearchLoader.loadCategoryUpdates().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.schedulers.Schedulers.from(ThreadPoolManager.sInstance.getDbExecutor())).subscribe((Consumer<List<AppCategoryUpdateInfo>>) list -> onCategoriesLoaded(jobParams, list), e -> onCategoriesError(jobParams, e));
            return true;
        }
        // When no update is due the job is finished at once, without asking for a reschedule.
        this.jobFinished(jobParams, false);
        return true;
    }

    private void onCategoriesLoaded(JobParameters jobParams, List list) {
        // A null or empty list skips applyUpdates, yet the update time is still stamped, so runs
        // within the next seven days are not due.
        if (list != null && list.size() > 0) {
            categoryModel.applyUpdates(list, installedPackages);
        }
        DefaultPrefManager.sInstance.setAppCategoryUpdateTime(System.currentTimeMillis());
        // The launcher can be null when none is attached; then only the stored data changes.
        Launcher launcher = LauncherAppState.getInstance(this.getApplicationContext()).launcher;
        if (launcher != null) {
            launcher.refreshAppCategories();
        }
        this.jobFinished(jobParams, false);
    }

    private void onCategoriesError(JobParameters jobParams, Throwable e) {
        Log.e("AppCategoryInfoUpdate", e.toString());
        // Passing true asks JobScheduler to run the job again under its backoff policy.
        this.jobFinished(jobParams, true);
    }

    @Override
    public boolean onStopJob(final JobParameters jobParams) {
        // Returning false means a stopped run is not retried; the periodic schedule itself stays
        // registered.
        return false;
    }

    public static void scheduleJob(JobScheduler jobScheduler) {
        ComponentName componentName = new ComponentName(MainApplication.getInstance(), AppCategoryInfoUpdateService.class);
        ServiceInfo serviceInfo = null;
        try {
            // A lookup failure leaves serviceInfo null, and then nothing is scheduled.
            serviceInfo = MainApplication.getInstance().getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serviceInfo != null && serviceInfo.isEnabled()) {
            // Job id 2 must match cancelJob. The job runs every 604800000 ms (seven days) on any
            // network.
            jobScheduler.schedule(new JobInfo.Builder(2, componentName).setPeriodic(604800000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
        }
    }

    public static void cancelJob(JobScheduler jobScheduler) {
        jobScheduler.cancel(2);
    }
}
