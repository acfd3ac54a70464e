/*
 * Lets the user pick one launchable app and returns it to the caller as a ShortcutItem. onCreate
 * builds the list and starts a background load. loadApps queries every
 * ACTION_MAIN/CATEGORY_LAUNCHER activity, drops those listed by the card holder as hidden or
 * filtered, and sorts the rest by label. showApps then receives the list on the main thread and
 * hides the progress bar. Tapping a row puts the chosen app into the result intent and finishes.
 * onDestroy releases the adapter's subscriptions and icon cache and cancels the load if it is
 * still running.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseContentActivity;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.AppListAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickAppActivity extends BaseContentActivity {

    private ProgressBar progressBar;
    private AppListAdapter adapter;
    private io.reactivex.disposables.Disposable loadResDisposable;
    /**
     * Card holder from AssistHolderController; when it is null, loadApps skips filtering. loadApps
     * reads it on the io thread, and onDestroy sets it to null.
     */
    private ShortcutsProvider appFilterHelper;

    @Override
    public final int getContentLayoutId() {
        return R.layout.ms_activity_pick_app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(R.string.ms_shortcut_app_select_title);
        // Finishing here without setResult leaves the caller with the default RESULT_CANCELED, so
        // nothing is added.
        actionBar.setOnBackPressListener(this::onBackClicked);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.all_app_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        adapter = new AppListAdapter(this, this::onAppSelected);

        recyclerView.setAdapter(adapter);

        // Must be assigned before the subscription below starts, because loadApps reads it as soon
        // as it runs.
        appFilterHelper = AssistHolderController.getInstance().getCardHolder();
        // load the launchable apps off the main thread, show them on the main thread
        loadResDisposable = Observable.create((ObservableOnSubscribe<List<ResolveInfo>>) emitter ->
                loadApps(PickAppActivity.this, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showApps);
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        finish();
    }

    private void onAppSelected(ResolveInfo resolveInfo) {
        ShortcutItem result = new ShortcutItem();

        // The label is looked up by package, so it is the application label rather than the
        // activity label, and it is null if the package has disappeared.
        String packageName = resolveInfo.activityInfo.packageName;
        result.setClassName(resolveInfo.activityInfo.name);
        result.setPackageName(packageName);
        result.setAppName(getAppLabel(PickAppActivity.this, packageName));
        result.setType(0);

        Intent resultData = new Intent();
        // The key must match the one ShortcutSettingActivity.onActivityResult reads.
        resultData.putExtra("key_selected_app", result);
        setResult(RESULT_OK, resultData);
        finish();
    }

    private void showApps(List<ResolveInfo> allApps) {
        progressBar.setVisibility(View.GONE);
        // Replaces the adapter's list outright and redraws every row; this runs on the main thread
        // through observeOn.
        adapter.apps = allApps;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the application label of the package, or null when the package is not installed.
     * Both the comparator and onAppSelected depend on this null case.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void loadApps(Context ctx, ObservableEmitter<List<ResolveInfo>> emitter) {
        PackageManager pm = ctx.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        // Flags 0 apply no extra filtering; each launcher activity of an app appears as its own
        // entry.
        List<ResolveInfo> allApps = pm.queryIntentActivities(main, 0);

        if (appFilterHelper != null) {
            List<ComponentName> hiddenApps = appFilterHelper.getHiddenApps();
            List<ComponentName> filteredApps = appFilterHelper.getFilterApps();
            // Hidden and filtered entries are combined into one list. Duplicates only add the same
            // ResolveInfo to needHideApps twice, and removeAll drops every occurrence anyway.
            List<ComponentName> excluedApps = new ArrayList<>();
            excluedApps.addAll(hiddenApps);
            excluedApps.addAll(filteredApps);

            List<ResolveInfo> needHideApps = new ArrayList<>();
            for (ResolveInfo info : allApps) {
                for (ComponentName hiddenApp : excluedApps) {
                    ActivityInfo activityInfo = info.activityInfo;
                    String packageName = activityInfo.applicationInfo.packageName;
                    String activityName = activityInfo.name;

                    // An entry excludes an app only when both its package and class are non-empty
                    // and equal the activity's application package and activity name. For example,
                    // an entry with package "a.b" and an empty class excludes nothing.
                    boolean need2Hide = !TextUtils.isEmpty(hiddenApp.getPackageName()) &&
                            !TextUtils.isEmpty(hiddenApp.getClassName()) &&
                            hiddenApp.getPackageName().equals(packageName) &&
                            hiddenApp.getClassName().equals(activityName);
                    if (need2Hide) {
                        needHideApps.add(info);
                    }
                }
            }

            // Removes the same ResolveInfo instances collected above. Removing after the loop
            // avoids changing allApps while it is being iterated.
            allApps.removeAll(needHideApps);
        }

        // Collections.sort is stable, so apps whose labels share a first letter keep the order
        // queryIntentActivities returned. Each comparison queries PackageManager twice, and this
        // still runs on the io thread.
        Collections.sort(allApps, new AppLabelComparator(ctx));
        // Emits the whole list once and then completes; showApps runs a single time.
        emitter.onNext(allApps);
        emitter.onComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppListAdapter appAdapter = adapter;
        // Disposes the adapter's pending per-row work and frees cached icons once the list is
        // gone.
        appAdapter.disposables.clear();
        appAdapter.imageCache.icons.evictAll();
        appFilterHelper = null;
        // Cancels an unfinished load so showApps is not called on a destroyed activity.
        if (loadResDisposable != null && !loadResDisposable.isDisposed()) {
            loadResDisposable.dispose();
        }
    }

    /**
     * Orders apps by the first character of the lowercased label only. For example, "Camera" vs
     * "Clock" gives 0, and "apps" vs "Clock" gives 'a' - 'c' = -2. A null or empty label sorts
     * before a non-empty one, and two such labels compare as 0. Labels are looked up again on
     * every comparison.
     */
    static final class AppLabelComparator implements Comparator<ResolveInfo> {
        /**
         * Context used for label lookups during a sort.
         */
        Context context;

        AppLabelComparator(Context context) {
            this.context = context;
        }

        @Override
        public final int compare(ResolveInfo a, ResolveInfo b) {
            String labelA = getAppLabel(context, a.activityInfo.packageName);
            String labelB = getAppLabel(context, b.activityInfo.packageName);
            if (!TextUtils.isEmpty(labelA) && !TextUtils.isEmpty(labelB)) {
                return (labelA.toLowerCase().charAt(0)) - (labelB.toLowerCase().charAt(0));
            } else {
                return (TextUtils.isEmpty(labelA) ? 0 : 1) - (TextUtils.isEmpty(labelB) ? 0 : 1);
            }
        }
    }
}
