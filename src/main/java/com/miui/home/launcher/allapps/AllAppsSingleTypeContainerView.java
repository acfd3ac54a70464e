/*
 * Builds the single-list form of the app drawer: a header with a settings button and a dismissible
 * tip above one AllAppsNormalContainerView, which does the list work. onFinishInflate wires the
 * settings button, and setUp then finds the inner views and configures the wrapped container.
 * setUp has to run before the methods that use the inner container, the header or the frame, such
 * as onResume, refreshView and the style methods. Several container callbacks do nothing or return
 * fixed values, because there is only one list and one page here.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.IntentUtils;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class AllAppsSingleTypeContainerView extends LinearLayout implements AllAppsContainer {
    private AllAppsNormalContainerView normalContainerView;
    private TypefaceIconView settingsButton;
    private FrameLayout singleContainer;

    private View headerView;
    /**
     * Read from preferences in each onResume; a click persists hiding the tip only when it was
     * being shown.
     */
    boolean showSettingsTip;
    private View tipView;

    public AllAppsSingleTypeContainerView(Context context) {
        this(context, null);
    }

    public AllAppsSingleTypeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        settingsButton = (TypefaceIconView) findViewById(R.id.all_apps_setting_btn);
        tipView = findViewById(R.id.tip_view);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            public final void onClick(View view) {
                // The click is reported for tracking, then home settings open and the tip is
                // hidden at once, whatever the stored preference says.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                IntentUtils.startHomeSettings(getContext());
                tipView.setVisibility(View.GONE);
                if (showSettingsTip) {
                    DefaultPrefManager.sInstance.hideSettingsTip();
                }
            }
        });
    }

    @Override
    public void setUp(AlphabeticalAppsList appsData, AllAppsContainerView allAppsContainerView) {
        singleContainer = (FrameLayout) findViewById(R.id.all_apps_single_container);
        normalContainerView = (AllAppsNormalContainerView) findViewById(R.id.all_apps_normal_container_view);
        headerView = findViewById(R.id.all_apps_single_type_header);
        AllAppsRecyclerView recyclerView = normalContainerView.getCurrentRecyclerView();
        // Adds 12dp to the list's existing top padding, so each call to setUp adds it again.
        recyclerView.setPadding(recyclerView.getPaddingStart(),
                (int) (recyclerView.getPaddingTop() + getResources().getDimension(R.dimen.dp12)),
                recyclerView.getPaddingEnd(),
                recyclerView.getPaddingBottom());
        // The wrapped container is set up only after the padding change.
        normalContainerView.setUp(appsData, allAppsContainerView);
        // The elevation controller works on the single-type header, which is handed to the wrapped
        // container.
        HeaderElevationController elevationController = new HeaderElevationController(headerView);
        normalContainerView.setElevationController(elevationController);
    }

    @Override
    public void setApps(AlphabeticalAppsList appsData) {

    }

    @Override
    public AllAppsRecyclerView getCurrentRecyclerView() {
        return normalContainerView.getCurrentRecyclerView();
    }

    @Override
    public List<AllAppsRecyclerView> getAllRecyclerView() {
        // A new one-element list holding the single recycler view.
        List<AllAppsRecyclerView> list = new ArrayList<>();
        list.add(getCurrentRecyclerView());
        return list;
    }

    @Override
    public final void onContainerShown() {
        // Each time the container is shown, any fast-scroll drag is cancelled and the list goes
        // back to the top.
        normalContainerView.getCurrentRecyclerView().resetScrollBar();
    }

    @Override
    public final void setTopPadding(int topPadding) {
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final boolean isScrolling() {
        return false;
    }

    @Override
    public final boolean isCategoryEditShowing() {
        return false;
    }

    @Override
    public final void onAppsChanged(List<AppInfo> mAllApps, ArrayList<AppInfo> addedApps,
                                    Intent intent) {

    }

    @Override
    public final void onResume() {
        // The tip's visibility is re-read from preferences on every resume, and scrolling is
        // enabled.
        showSettingsTip = DefaultPrefManager.sInstance.needShowSettingTip();
        tipView.setVisibility(showSettingsTip ? View.VISIBLE : View.GONE);
        normalContainerView.updateScrollable(true);
    }

    @Override
    public final void setActive(boolean resetScroll) {
        // Scrolling is re-enabled only when a reset is asked for; otherwise nothing changes.
        if (resetScroll) {
            normalContainerView.updateScrollable(true);
        }
    }

    @Override
    public final void updateAppsVisibility(boolean isClosing) {
        normalContainerView.updateScrollable(isClosing);
    }

    @Override
    public final void refreshView() {
        // With a transparent drawer, all three layers are cleared; otherwise the frame takes the
        // container color and the outer view and header take the category color.
        if (DrawerBackgroundHelper.hasTransparency()) {
            setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.transparent));
            headerView.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.transparent));
            singleContainer.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.transparent));
        } else {
            setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.color_drawer_bg_category));
            headerView.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.color_drawer_bg_category));
            singleContainer.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.all_apps_container_bg));
        }
    }

    @Override
    public final void applyCustomBackgroundStyle() {
        // The custom style takes the settings icon color from the drawer color provider and passes
        // the refresh to the wrapped container.
        settingsButton.setPatternColor(DrawerColorProvider.sInstance.getSettingBtnPatternColor());
        normalContainerView.refreshColors();
    }

    @Override
    public int getCurrentPagePosition() {
        return 0;
    }

    @Override
    public View getAllAppsView() {
        return normalContainerView;
    }

    @Override
    public final void applyDefaultBackgroundStyle() {
        // The default style picks the dark or light settings icon color from the launcher's
        // dark-mode state and resets the wrapped container's colors.
        if (SystemUtil.isLauncherInDarkMode()) {
            settingsButton.setPatternColor(ContextCompat.getColor(settingsButton.getContext(), R.color.all_apps_setting_more_dark));
        } else {
            settingsButton.setPatternColor(ContextCompat.getColor(settingsButton.getContext(), R.color.all_apps_setting_more));
        }
        normalContainerView.resetColors();
    }
}
