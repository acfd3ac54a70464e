/*
 * Switches the hidden-apps area among three child pages by toggling their visibility: the unlock
 * page, the hidden-app content page and the password guide page. The active one is tracked in
 * currentPage (0 unlock, 1 content, 2 guide). onFinishInflate looks the three children up by id,
 * so setUpView and every page switch must run after inflation. Pause, resume and touch queries go
 * to whichever page getCurrentView maps currentPage to, and app-list calls go to the content
 * container. Moving from unlock to content fades the unlock page out over 100 ms and hides it only
 * when the fade ends.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.HideAppsUtils;

import java.util.List;

public class HideAppsContainerView extends FrameLayout implements HideAppsPage {
    public HideAppsContentContainerView contentView;
    private HideAppsPasswordGuideView passwordGuideView;
    private HideAppsUnlockContainerView unlockContainerView;
    /**
     * Starts at 2, so showPasswordGuidePage returns early on its first call and the guide's first
     * visibility comes from the inflated layout.
     */
    int currentPage = 2;
    private Animation fadeOutAnimation;

    public HideAppsContainerView(Context context) {
        this(context, null);
    }

    public HideAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        this.fadeOutAnimation.setInterpolator(new LinearInterpolator());
        this.fadeOutAnimation.setDuration(100);
        this.fadeOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                // The unlock page is hidden only if it did not become current again while the fade
                // ran, for example through resetPage. Without this check a reset during the fade
                // would leave an empty unlock page.
                if (HideAppsContainerView.this.currentPage != 0) {
                    HideAppsContainerView.this.unlockContainerView.setVisibility(View.GONE);
                    HideAppsContainerView.this.unlockContainerView.onExit();
                }
            }
        });
    }

    /**
     * The content container is set up with the all-apps view before any page change. With a lock
     * password the unlock page is shown; otherwise currentPage stays where it is.
     */
    public void setUpView(AllAppsContainerView allAppsView) {
        this.unlockContainerView.setUp(this);
        this.contentView.setUp(allAppsView);
        if (HideAppsUtils.hasLockPassword()) {
            showUnlockPage();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.passwordGuideView = (HideAppsPasswordGuideView) findViewById(R.id.hide_apps_password_guide_view);
        this.unlockContainerView = (HideAppsUnlockContainerView) findViewById(R.id.hide_apps_unlock_container_view);
        this.contentView = (HideAppsContentContainerView) findViewById(R.id.hide_apps_content_container_view);
    }

    public final void showContentPage() {
        if (this.currentPage != 1) {
            // The unlock page stays VISIBLE while it fades; the fade listener hides it and calls
            // its onExit once the animation ends.
            this.unlockContainerView.startAnimation(this.fadeOutAnimation);
            this.passwordGuideView.setVisibility(GONE);
            this.contentView.setVisibility(VISIBLE);
            this.contentView.onEnter();
            this.currentPage = 1;
        }
    }

    private void showUnlockPage() {
        if (this.currentPage != 0) {
            this.unlockContainerView.setVisibility(VISIBLE);
            this.contentView.setVisibility(GONE);
            this.passwordGuideView.setVisibility(GONE);
            this.currentPage = 0;
        }
    }

    private void showPasswordGuidePage() {
        if (this.currentPage == 2) {
            return;
        }
        passwordGuideView.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        unlockContainerView.setVisibility(GONE);
        currentPage = 2;
    }

    public final boolean isContentPage() {
        return this.currentPage == 1;
    }

    /**
     * Throws for any value outside 0 to 2; the show methods in this class only store 0, 1 or 2.
     */
    private HideAppsPage getCurrentView() {
        switch (this.currentPage) {
            case 0:
                return this.unlockContainerView;
            case 1:
                return this.contentView;
            case 2:
                return this.passwordGuideView;
            default:
                throw new RuntimeException("Invalid page!");
        }
    }

    public void setApps(List<AppInfo> hideApps) {
        this.contentView.setApps(hideApps);
    }

    public final void addHideApps(List<AppInfo> hideApps) {
        this.contentView.addHideApps(hideApps);
    }

    public List<AppInfo> getHideApps() {
        return this.contentView.getHideApps();
    }

    /**
     * Entering and leaving this container needs no work of its own; child pages get their calls
     * from the show methods and resetPage.
     */
    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final void onPause() {
        getCurrentView().onPause();
    }

    @Override
    public final void onResume() {
        getCurrentView().onResume();
    }

    /**
     * The page is chosen again from the current password state, so a reset while on content (1)
     * with a password switches straight to unlock with no fade. Then the unlock state and the
     * content container are reset as well, whichever page was picked.
     */
    public final void resetPage() {
        if (HideAppsUtils.hasLockPassword()) {
            showUnlockPage();
        } else {
            showPasswordGuidePage();
        }
        unlockContainerView.resetUnlockState();
        contentView.resetAll();
    }

    @Override
    public final boolean isAtTop() {
        return getCurrentView().isAtTop();
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent motionEvent) {
        return getCurrentView().interceptTouchEvent(motionEvent);
    }

    /**
     * Only the content container takes the top inset.
     */
    public final void setTopInset(int topInset) {
        contentView.setTopInset(topInset);
    }
}
