/*
 * Base for lists of hidden apps. It owns an AlphabeticalAppsList adapter created in the
 * constructor and an AllAppsNormalContainerView found at inflate time. setUp connects the adapter,
 * the all-apps container, this view as click and long-click listener, and the isEditing flag to
 * the normal container, so it must follow onFinishInflate. Set, add and remove calls change the
 * adapter, and getApps reads its visibleApps. Clicks are tracked and then passed to the launcher;
 * long clicks are not consumed. Subclasses may override isEditing and onLongClick.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public abstract class HideAppsContentBaseView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    protected AllAppsNormalContainerView normalContainerView;
    protected HideAppsContentContainerView contentContainer;
    protected Launcher launcher;
    protected AllAppsContainerView allAppsContainer;
    protected AlphabeticalAppsList appsAdapter;

    public HideAppsContentBaseView(Context context) {
        this(context, null);
    }

    public HideAppsContentBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContentBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The launcher is resolved once from the context and is the target of every click this
        // view handles.
        this.launcher = Launcher.getLauncher(context);
        this.appsAdapter = new AlphabeticalAppsList(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.normalContainerView = (AllAppsNormalContainerView) this.findViewById(R.id.hide_apps_normal_container_view);
        // The container shows the all-apps background colour whatever the surrounding view shows.
        this.normalContainerView.setBackgroundColor(this.getResources().getColor(R.color.all_apps_container_bg));
        // The flag is written to the field and is also pushed to the recycler view when one already
        // exists. With no recycler view yet, only the field is set.
        AllAppsNormalContainerView container = this.normalContainerView;
        container.enabled = false;
        if (container.recyclerView != null) {
            container.recyclerView.setKeepScrollBarVisible(container.enabled);
        }
    }

    public void setUp(HideAppsContentContainerView containerView, AllAppsContainerView allAppsView, HeaderElevationController elevationController) {
        this.contentContainer = containerView;
        this.allAppsContainer = allAppsView;
        // isEditing is read only here, so a subclass override is applied once at setup and later
        // changes to its result do not reach the container.
        this.normalContainerView.setUp(this.appsAdapter, this.allAppsContainer, this, this, this.isEditing(), true);
        this.normalContainerView.setElevationController(elevationController);
    }

    /**
     * Returns the adapter's visibleApps field itself, so the result follows later set, add and
     * remove calls.
     */
    public List<AppInfo> getApps() {
        return this.appsAdapter.visibleApps;
    }

    public void setApps(List<AppInfo> apps) {
        this.appsAdapter.resetApps(apps);
    }

    public void addApps(List<AppInfo> apps) {
        this.appsAdapter.addApps(apps);
    }

    public void removeApps(List<AppInfo> apps) {
        this.appsAdapter.removeApps(apps);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The click is recorded before the launcher handles it, so it is tracked even if the
        // launcher's handling throws.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        this.launcher.onClick(view);
    }

    /**
     * Default for plain hidden-app lists; passed to the normal container during setUp.
     */
    public boolean isEditing() {
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so other handlers may still react.
        return false;
    }
}
