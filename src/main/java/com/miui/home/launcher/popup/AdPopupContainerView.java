/*
 * Shows a floating popup on the launcher's drag layer with an optional text toast above an ad view
 * supplied by CleanButtonAdFactory. The static show method inflates the layout, and during that
 * inflation onFinishInflate finds the child views and attaches the factory's ad view if one is
 * available. Show then fills in the text and animates both areas in. The isShowing flag shared by
 * show and hide makes hide act once per show: it releases the ad, requests another, and removes
 * the view, after a short fade when animated.
 */
package com.miui.home.launcher.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.advertise.util.CleanButtonAdFactory;
import com.miui.home.R;
import com.miui.home.launcher.AbstractFloatingView;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;

public class AdPopupContainerView extends AbstractFloatingView {
    Launcher launcher;
    private TextView toastView;
    private LinearLayout mainContent;
    private FrameLayout adContent;
    private Interpolator showInterpolator = new OvershootInterpolator();
    private Interpolator hideInterpolator = new AnticipateInterpolator();

    public AdPopupContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toastView = (TextView) findViewById(R.id.ad_popup_toast_tv);
        mainContent = findViewById(R.id.ad_popop_main_contant);
        adContent = findViewById(R.id.ad_popup_ad_contant);

        // The factory may return null, in which case the ad area stays empty; otherwise the ad
        // view fills adContent.
        ViewGroup adViewGroup = CleanButtonAdFactory.INSTANCE.obtainAdView();
        Log.d("AdPopupContainerView", "adViewGroup: " + adViewGroup);
        if (adViewGroup != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            adContent.addView(adViewGroup, params);
        }
        launcher = MainApplication.getLauncher();
    }

    @Override
    public final void hide(boolean animated) {
        // Keeps a second hide, such as the delayed one after a manual hide, from releasing the ad
        // or removing the view again.
        if (!isShowing) {
            return;
        }

        isShowing = false;
        CleanButtonAdFactory.INSTANCE.releaseAd();
        // The ad is released and a new one requested before removal, whether or not the hide is
        // animated.
        CleanButtonAdFactory.INSTANCE.requestAdView(getContext());
        if (!animated) {
            launcher.dragLayer.removeView(AdPopupContainerView.this);
            return;
        }
        // Removal waits for the end of the toast animation; the ad fade runs alongside it with the
        // same 100 ms duration.
        toastView.animate().alpha(0f).translationY(-100).setDuration(100).setInterpolator(hideInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        launcher.dragLayer.removeView(AdPopupContainerView.this);
                    }
                }).start();
        adContent.animate().alpha(0f).setDuration(100).setInterpolator(hideInterpolator).start();
    }

    @Override
    public final boolean isOfType(int type) {
        // Matches any type mask with bit 8 set, the same bit show passes to getOpenView.
        return (type & 8) != 0;
    }

    @Override
    public View getHitView() {
        return mainContent;
    }

    @Override
    public int getLogContainerType() {
        return 0;
    }
    public static AdPopupContainerView show(String text, long delay) {
        final Launcher launcher = MainApplication.getLauncher();
        // A popup returned for type 8 is reused as is, without changing its text or its delay.
        AdPopupContainerView openPopup = (AdPopupContainerView) getOpenView(launcher, 8);
        if (openPopup != null) {
            return openPopup;
        }
        AdPopupContainerView popup = (AdPopupContainerView) launcher.getLayoutInflater().inflate(
                R.layout.ad_popup_container_view, launcher.dragLayer, false);
        launcher.dragLayer.addView(popup);

        // Null or empty text hides the toast but keeps its space, since INVISIBLE is used rather
        // than GONE.
        if (TextUtils.isEmpty(text)) {
            popup.toastView.setVisibility(View.INVISIBLE);
        } else {
            popup.toastView.setVisibility(View.VISIBLE);
            popup.toastView.setText(text);
        }
        popup.toastView.setTranslationY(-100);
        popup.toastView.setAlpha(0f);
        popup.toastView.animate().alpha(1f).translationY(0).setDuration(300).setInterpolator(popup.showInterpolator)
                .start();
        popup.adContent.setAlpha(0f);
        popup.adContent.animate().alpha(1f).setDuration(300).setInterpolator(popup.showInterpolator).start();
        popup.isShowing = true;
        // A delay of zero or less leaves the popup open until hide is called elsewhere; 3000, for
        // example, hides it with animation three seconds later.
        if (delay > 0) {
            popup.postDelayed(() -> hideAfterDelay(popup), delay);
        }
        return popup;
    }

    private static void hideAfterDelay(AdPopupContainerView adPopupContainerView) {
        adPopupContainerView.hide(true);
    }

}
