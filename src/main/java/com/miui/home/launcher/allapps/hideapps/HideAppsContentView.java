/*
 * Shows the list of hidden apps. On top of the base view, it switches between an empty placeholder
 * and the list after every set, add and remove. It opens the reset-password page through the
 * launcher's hideAppsPlaceHolder and opens add-apps by putting the container in mode 1. As a page,
 * onEnter updates the header elevation from the current scroll and onExit scrolls to the top.
 * interceptTouchEvent is true when the list is hidden or scrolled to zero.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class HideAppsContentView extends HideAppsContentBaseView implements HideAppsPage {
    private HeaderElevationController elevationController;
    private View emptyView;

    public HideAppsContentView(Context context) {
        this(context, null);
    }

    public HideAppsContentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HideAppsContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.emptyView = this.findViewById(R.id.hide_apps_empty_view);
        // The empty view's add button leads to the same selection mode as the title bar's add
        // button.
        this.findViewById(R.id.hide_apps_empty_view_btn_add).setOnClickListener((addView) -> onAddButtonClick(addView));
    }

    @SensorsDataInstrumented
    private void onAddButtonClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        openAddAppsPage();
    }

    public final void refreshIcons() {
        // Only children attached to the recycler view right now are visited, so off-screen items
        // are not touched by this loop.
        AllAppsRecyclerView recyclerView = normalContainerView.getCurrentRecyclerView();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            // Children that are not ShortcutIcon, or whose tag is not a ShortcutInfo, such as
            // headers, are skipped.
            if (child instanceof ShortcutIcon) {
                Object tag = child.getTag();
                if (tag instanceof ShortcutInfo) {
                    ShortcutInfo itemInfo = (ShortcutInfo) tag;
                    ShortcutIcon icon = (ShortcutIcon) child;
                    icon.updateInfo(MainApplication.getLauncher(), itemInfo);
                    icon.refreshIcon();
                }
            }
        }
    }

    @Override
    public void setApps(List<AppInfo> hideApps) {
        super.setApps(hideApps);
        // The empty or list state is decided again after each change to the adapter.
        this.updateEmptyState();
    }

    @Override
    public final void addApps(List<AppInfo> apps) {
        super.addApps(apps);
        this.updateEmptyState();
    }

    public final void openResetPasswordPage() {
        Bundle bundle = new Bundle();
        // The flag goes with page 0 to the launcher's placeholder so the page it shows can tell it
        // was opened from reset password.
        bundle.putBoolean("is_from_reset_password", true);
        this.launcher.hideAppsPlaceHolder.show(0, bundle);
    }

    public final void openAddAppsPage() {
        this.contentContainer.setMode(1, true);
    }

    @Override
    public final void removeApps(List<AppInfo> apps) {
        super.removeApps(apps);
        this.updateEmptyState();
    }

    @Override
    public void setUp(HideAppsContentContainerView containerView, AllAppsContainerView allAppsView, HeaderElevationController elevationController) {
        super.setUp(containerView, allAppsView, elevationController);
        // Kept for onEnter, so setUp must run before the page is first entered.
        this.elevationController = elevationController;
    }

    private void updateEmptyState() {
        // For example, removing the last hidden app leaves size 0, so the placeholder shows and
        // the list is GONE; adding one app reverses it.
        if (this.getApps().size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.normalContainerView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.normalContainerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onEnter() {
        // A scroll of 0, 0 makes the shared controller set the header elevation for the list's
        // current position without any real scroll.
        this.elevationController.onScrolled(this.normalContainerView.getCurrentRecyclerView(), 0, 0);
    }

    @Override
    public final void onExit() {
        this.scrollToTop();
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    public final void scrollToTop() {
        this.normalContainerView.getCurrentRecyclerView().resetScrollBar();
    }

    @Override
    public final boolean isAtTop() {
        // Always true here; touch interception is decided by interceptTouchEvent instead.
        return true;
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent motionEvent) {
        AllAppsRecyclerView recyclerView = this.normalContainerView.getCurrentRecyclerView();
        // True when the list is not shown, as in the empty state, or when it is scrolled to 0; a
        // list scrolled by 120 px returns false.
        return !recyclerView.isShown() || recyclerView.getCurrentScrollY() == 0;
    }
}
