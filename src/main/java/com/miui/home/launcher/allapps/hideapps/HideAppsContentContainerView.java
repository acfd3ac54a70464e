/*
 * Hosts the two modes of the hidden-apps screen inside a content switcher. Mode 0 shows the
 * hidden-app list (contentView) and mode 1 the app selection view (selectView), and a title bar
 * with a text switcher and two icon-button switchers changes with the mode. onFinishInflate builds
 * it all: animations and factories for the title-bar switchers, both child views inflated and
 * added to the content switcher at indexes 0 and 1, then mode 0. Button clicks, lifecycle calls
 * and touch queries are routed by mode. App lists are split: the selection view gets every visible
 * item, the content view only the hidden ones.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.widget.HideAppsContentSwitcher;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class HideAppsContentContainerView extends RelativeLayout implements HideAppsPage {
    public HideAppsContentView contentView;
    public HideAppsSelectView selectView;
    /**
     * Stays -1 until showInitialState runs at the end of onFinishInflate; getCurrentView throws
     * while it is -1.
     */
    public int mode = -1;
    private HideAppsContentSwitcher contentSwitcher;
    private RelativeLayout titleBar;
    private TextSwitcher titleSwitcher;
    private TypefaceIconSwitcher leftButtonSwitcher;
    private TypefaceIconSwitcher rightButtonSwitcher;
    private Context context;

    public HideAppsContentContainerView(Context context) {
        this(context, null);
    }

    public HideAppsContentContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContentContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private View createTitleContent() {
        return LayoutInflater.from(this.context).inflate(R.layout.hide_apps_tittle_bar_title_content, null);
    }

    private View createLeftButtonContent() {
        return LayoutInflater.from(this.context).inflate(R.layout.hide_apps_title_bar_btn, null);
    }

    private View createRightButtonContent() {
        return LayoutInflater.from(this.context).inflate(R.layout.hide_apps_title_bar_btn, null);
    }

    /**
     * In selection mode the left button ends selection; in list mode it opens the reset-password
     * page; any other mode does nothing.
     */
    @SensorsDataInstrumented
    private void onLeftButtonClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (this.mode == 1) {
            this.selectView.finishSelection();
            return;
        }

        if (this.mode == 0) {
            this.contentView.openResetPasswordPage();
        }
    }

    /**
     * In selection mode the right button saves the selection; in list mode it opens add-apps,
     * which calls setMode(1, true) on this container.
     */
    @SensorsDataInstrumented
    private void onRightButtonClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (this.mode == 1) {
            this.selectView.saveHideApps(true);
            return;
        }

        if (this.mode == 0) {
            this.contentView.openAddAppsPage();
        }
    }

    /**
     * Sets mode 0 directly, without the onEnter and onExit calls that setMode makes, and fills in
     * the list-mode title, button icons and page 0.
     */
    private void showInitialState() {
        this.mode = 0;
        this.titleSwitcher.setText(this.getResources().getString(R.string.hide_apps_content_view_title));
        this.leftButtonSwitcher.setPattern(R.integer.reset_pwd);
        this.rightButtonSwitcher.setPattern(R.integer.add);
        this.contentSwitcher.showPage(0);
    }

    /**
     * TextSwitcher.setCurrentText swaps the text with no animation; setText plays the in and out
     * animations set in onFinishInflate.
     */
    public void setTitleText(String title, boolean needAnimation) {
        if (!needAnimation) {
            this.titleSwitcher.setCurrentText(title);
        } else {
            this.titleSwitcher.setText(title);
        }

    }

    public void setUp(AllAppsContainerView allAppsView) {
        // One elevation controller tied to the title bar is shared by both child views, so
        // whichever view is showing drives the same header.
        HeaderElevationController elevationController = new HeaderElevationController(this.titleBar);
        this.contentView.setUp(this, allAppsView, elevationController);
        this.selectView.setUp(this, allAppsView, elevationController);
    }

    public final void setMode(int newMode, boolean needAnimation) {
        // Setting the current mode again does nothing. A value other than 0 or 1 is still stored,
        // after which getCurrentView throws.
        if (this.mode != newMode) {
            this.mode = newMode;
            // Without animation every switcher is reset before new content goes in.
            if (!needAnimation) {
                this.titleSwitcher.reset();
                this.leftButtonSwitcher.reset();
                this.rightButtonSwitcher.reset();
                this.contentSwitcher.reset();
            }

            // For example, openAddAppsPage calls setMode(1, true): selectView.onEnter,
            // contentView.onExit (which scrolls the list to the top), quit and complete icons, and
            // switcher page 1. Mode 1 leaves the title text as it is.
            switch (this.mode) {
                case 0:
                    this.selectView.onExit();
                    this.contentView.onEnter();
                    this.titleSwitcher.setText(this.getResources().getString(R.string.hide_apps_content_view_title));
                    this.leftButtonSwitcher.setPattern(R.integer.reset_pwd);
                    this.rightButtonSwitcher.setPattern(R.integer.add);
                    this.contentSwitcher.showPage(0);
                    break;
                case 1:
                    this.selectView.onEnter();
                    this.contentView.onExit();
                    this.leftButtonSwitcher.setPattern(R.integer.quit);
                    this.rightButtonSwitcher.setPattern(R.integer.complete);
                    this.contentSwitcher.showPage(1);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The switchers must be found and given animations and factories before showInitialState
        // sets their text and icons below.
        this.titleBar = (RelativeLayout) this.findViewById(R.id.hide_apps_title_bar);
        this.titleSwitcher = (TextSwitcher) this.findViewById(R.id.tv_title);
        this.leftButtonSwitcher = (TypefaceIconSwitcher) this.findViewById(R.id.btn_left);
        this.rightButtonSwitcher = (TypefaceIconSwitcher) this.findViewById(R.id.btn_right);
        this.titleSwitcher.setInAnimation(this.context, R.anim.hide_apps_titlebar_enter);
        this.leftButtonSwitcher.setInAnimation(this.context, R.anim.hide_apps_titlebar_enter);
        this.rightButtonSwitcher.setInAnimation(this.context, R.anim.hide_apps_titlebar_enter);
        this.titleSwitcher.setOutAnimation(this.context, R.anim.hide_apps_titlebar_exit);
        this.leftButtonSwitcher.setOutAnimation(this.context, R.anim.hide_apps_titlebar_exit);
        this.rightButtonSwitcher.setOutAnimation(this.context, R.anim.hide_apps_titlebar_exit);
        // The factories supply the views that each switcher alternates between; both buttons use
        // the same button layout.
        this.titleSwitcher.setFactory(() -> createTitleContent());
        this.leftButtonSwitcher.setFactory(() -> createLeftButtonContent());
        this.rightButtonSwitcher.setFactory(() -> createRightButtonContent());
        this.leftButtonSwitcher.setOnClickListener(leftView -> onLeftButtonClick(leftView));
        this.rightButtonSwitcher.setOnClickListener(rightView -> onRightButtonClick(rightView));
        // Both child views are inflated with no parent and are attached only by the addView calls
        // below.
        this.contentView = (HideAppsContentView) LayoutInflater.from(this.context).inflate(R.layout.hide_apps_content_view, null);
        this.selectView = (HideAppsSelectView) LayoutInflater.from(this.context).inflate(R.layout.hide_apps_select_view, null);
        this.contentSwitcher = (HideAppsContentSwitcher) this.findViewById(R.id.hide_apps_content_switcher);
        HideAppsContentSwitcher switcher = this.contentSwitcher;
        HideAppsContentView content = this.contentView;
        HideAppsSelectView select = this.selectView;
        // The switcher keeps direct references to both views, and their indexes 0 and 1 match
        // showPage(0) and showPage(1) and modes 0 and 1.
        switcher.contentView = content;
        switcher.selectView = select;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        switcher.addView(content, 0, params);
        switcher.addView(select, 1, params);
        // Marks index 0, the list, as the page shown at start.
        switcher.currentPage = 0;
        this.contentSwitcher.setInAnimation(this.context, R.anim.hide_apps_content_enter);
        this.contentSwitcher.setOutAnimation(this.context, R.anim.hide_apps_content_exit);
        // Runs last because it needs the switchers, factories and child views set up above.
        this.showInitialState();
    }

    /**
     * The list after LauncherUtils2.filterVisibleItems replaces the selection view's apps, and the
     * subset kept by HideAppsUtils.getHiddenItems replaces the content view's apps.
     */
    public void setApps(List<AppInfo> hideApps) {
        List<AppInfo> visibleApps = LauncherUtils2.filterVisibleItems(hideApps);
        this.selectView.setApps(visibleApps);
        List<AppInfo> hiddenApps = HideAppsUtils.getHiddenItems(visibleApps);
        this.contentView.setApps(hiddenApps);
    }

    /**
     * Same split as setApps, but both views add to their lists instead of replacing them.
     */
    public final void addHideApps(List<AppInfo> hiddenApps) {
        List<AppInfo> visibleApps = LauncherUtils2.filterVisibleItems(hiddenApps);
        this.selectView.addApps(visibleApps);
        List<AppInfo> mHideApps = HideAppsUtils.getHiddenItems(visibleApps);
        this.contentView.addApps(mHideApps);
    }

    /**
     * Reads the content view's list, not the selection view's.
     */
    public List<AppInfo> getHideApps() {
        return this.contentView.getApps();
    }

    /**
     * Replaces only the content view's list and leaves the selection view as it is.
     */
    public void setHideApps(List<AppInfo> hideApps) {
        this.contentView.setApps(hideApps);
    }

    /**
     * Any mode other than 0 or 1 throws, including -1 before inflation has finished.
     */
    private HideAppsPage getCurrentView() {
        switch (this.mode) {
            case 0:
                return this.contentView;
            case 1:
                return this.selectView;
            default:
                throw new RuntimeException("Invalid page!");
        }
    }

    @Override
    public final void onEnter() {
        this.getCurrentView().onEnter();
    }

    @Override
    public final void onExit() {
        this.getCurrentView().onExit();
    }

    @Override
    public final void onPause() {
        this.getCurrentView().onPause();
    }

    @Override
    public final void onResume() {
        this.getCurrentView().onResume();
    }

    /**
     * The switchers are reset first, then list mode is restored without child onEnter or onExit,
     * the list is scrolled to the top and the selection is left.
     */
    public final void resetAll() {
        this.contentSwitcher.reset();
        this.leftButtonSwitcher.reset();
        this.rightButtonSwitcher.reset();
        this.titleSwitcher.reset();
        this.showInitialState();
        this.contentView.scrollToTop();
        this.selectView.exitSelection();
    }

    @Override
    public final boolean isAtTop() {
        return this.getCurrentView().isAtTop();
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent motionEvent) {
        return this.getCurrentView().interceptTouchEvent(motionEvent);
    }

    public final boolean isSelectMode() {
        return this.mode == 1;
    }

    public final void setTopInset(int topInset) {
        // Only the top padding changes; left, right and bottom keep their current values.
        this.setPadding(this.getPaddingLeft(), topInset, this.getPaddingRight(), this.getPaddingBottom());
    }
}
