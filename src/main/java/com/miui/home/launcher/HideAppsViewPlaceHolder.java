package com.miui.home.launcher;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.allapps.hideapps.HideAppsPageCallback;
import com.miui.home.launcher.animate.interpolator.AnimateInterpolator;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.util.AnimationListenerAdapter;

/**
 * Hosts one hidden-apps page at a time and runs its enter and exit animations.
 */
public class HideAppsViewPlaceHolder extends FrameLayout {
    private Animation enterAnimation;
    private Animation exitAnimation;
    private HideAppsPageCallback contentView;

    public HideAppsViewPlaceHolder(Context context) {
        this(context, null);
    }

    public HideAppsViewPlaceHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsViewPlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.enterAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_enter);
        this.enterAnimation.setInterpolator(new AnimateInterpolator());
        this.exitAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_exit);
        this.exitAnimation.setInterpolator(new AnimateInterpolator());
        this.exitAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public final void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // The exit animation starts only from hide(), so the page is told before it starts
                // to vanish.
                HideAppsViewPlaceHolder.this.contentView.onPause();
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The order matters: the view goes GONE first, the page is told the hide ended,
                // then it is removed and its reference dropped. onExit must come before
                // contentView is cleared.
                HideAppsViewPlaceHolder.this.setVisibility(View.GONE);
                HideAppsViewPlaceHolder.this.contentView.onExit();
                HideAppsViewPlaceHolder.this.removeAllViews();
                HideAppsViewPlaceHolder.this.contentView = null;
                SystemBarsManagerCompat.autoActivateSystemBarsOnLauncher();
            }
        });
    }

    // type 0 shows the set-password page, any other value the unlock page
    public final void show(int type, Bundle bundle) {
        // Any earlier page is replaced here without getting onPause or onExit.
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate((type == 0 ? R.layout.hide_apps_set_password_container_view : R.layout.hide_apps_unlock_container_view), null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.contentView = (HideAppsPageCallback) view;
        this.contentView.applyExtras(bundle);
        this.contentView.onEnter();
        // Only a change from not-visible plays the enter animation and sets light system bars.
        // Calling show while visible just swaps the page.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(SystemUtil.isLauncherInLightMode());
            startAnimation(this.enterAnimation);
        }
    }

    public final void hide() {
        // Runs only while visible and with no started animation, so repeated hide calls do not
        // restart the exit.
        if (getVisibility() == View.VISIBLE && (getAnimation() == null || !getAnimation().hasStarted())) {
            startAnimation(this.exitAnimation);
        }
    }

    /**
     * Closes the page the way hide() does; the launcher's dialogs and the set-password page call
     * it under this name.
     */
    public final void close() {
        hide();
    }
}
