/*
 * Shows the hidden-apps guide: an image holding HideAppsGuideDrawable slides sideways by the dp154
 * dimension, hides, waits 2 s and slides again. setUp stores the all-apps view and starts the
 * loop, so it must follow inflation, where the image and back button are looked up. The back
 * button stops the image animation, asks the all-apps view to hide the guide and marks the guide
 * done when a stored preference equals 2.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.HideAppsUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HideAppsGuideView extends FrameLayout {
    private TranslateAnimation slideAnimation;
    private ImageView guideImage;
    private AllAppsContainerView allAppsView;
    private TextView backButton;

    public HideAppsGuideView(Context context) {
        this(context, null);
    }

    public HideAppsGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.slideAnimation = new TranslateAnimation(0.0F, context.getResources().getDimension(R.dimen.dp154), 0.0F, 0.0F);
        this.slideAnimation.setInterpolator(new AccelerateInterpolator());
        this.slideAnimation.setDuration(500L);
        // One repeat means each run slides twice, 500 ms each, before onAnimationEnd fires.
        this.slideAnimation.setRepeatCount(1);
        this.slideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public final void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // The image is visible only while the slide plays and is made INVISIBLE again at
                // its end.
                HideAppsGuideView.this.guideImage.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                HideAppsGuideView.this.guideImage.setVisibility(View.INVISIBLE);
                // The same animation object is restarted 2000 ms after each end, so the cycle
                // keeps running on its own.
                HideAppsGuideView.this.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        HideAppsGuideView.this.guideImage.startAnimation(animation);
                    }
                }, 2000L);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.backButton = (TextView) this.findViewById(R.id.hide_apps_guide_back);
        this.guideImage = (ImageView) this.findViewById(R.id.hide_apps_guide_img);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                HideAppsGuideView.this.guideImage.clearAnimation();
                HideAppsGuideView.this.allAppsView.setHideAppsGuideVisible(false);
                // Reads the stored int with a default of 0; only the value 2 leads to
                // markGuideDone.
                if (DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0) == 2) {
                    HideAppsUtils.markGuideDone();
                }

            }
        });
        // The dot drawable is set once at inflation, before setUp starts the slide.
        this.guideImage.setImageDrawable(new HideAppsGuideDrawable(this.getContext()));
    }

    public void setUp(AllAppsContainerView allAppsView) {
        // The stored view is what the back button uses to hide the guide, so setUp must run before
        // that button is pressed.
        this.allAppsView = allAppsView;
        this.guideImage.startAnimation(this.slideAnimation);
    }
}
