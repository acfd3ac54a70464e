/*
 * Shows memory usage as a circular progress bar with a percentage label, and opens a
 * memory-optimizing screen when the bar is tapped. initView must run first: it inflates the
 * layout, fills the view fields, sets the bar's maximum to total memory and sets its starting
 * progress to used memory (total minus free). Later readings come from progressUpdater, which
 * animates the bar and reposts itself every DURATION milliseconds until stopped is set. Each
 * progress change reaches the label through updatePercentText.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.mi.android.globallauncher.commonlib.util.MemoryInfo;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.optimizemanage.OptimizemanageMainActivity;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ClearCacheButton extends FrameLayout {
    // Updates state every 5 sec
    private static final int DURATION = 5000;
    protected ClearCircleProgressBar progressBar;
    protected ImageView backgroundView;
    protected ImageView boostRotateView;
    AnimatedVectorDrawableCompat boostAnimation;
    private Context appContext;
    private int totalMemory;
    private TextView label;
    private FrameLayout iconContainer;
    /**
     * Read only by progressUpdater; once true, the current run finishes but schedules no further
     * run.
     */
    private boolean stopped;
    /**
     * Skips the animator when used memory is unchanged, so an idle device causes no redraw every
     * five seconds.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int freeMemory = getFreeMemory();
            int progress = totalMemory - freeMemory;
            if (progressBar.getProgress() != progress) {
                progressBar.setProgressByAnimator(progress, null);
            }
            if (!stopped) {
                postDelayed(progressUpdater, DURATION);
            }
        }
    };

    public ClearCacheButton(Context context) {
        super(context);
        // The application context is kept for inflating the layout and loading resources, while
        // the launches in onBoostClicked go through getContext(), the context the view was built
        // with.
        appContext = context.getApplicationContext();
    }

    public void initView() {
        // Total and free memory are divided by the same 1024 * 1024, so the maximum and the
        // progress share one unit; for example, 4294967296 becomes 4096.
        totalMemory = (int) (MemoryInfo.getInstance().getTotalMemory() / (1024 * 1024));
        inflate(appContext, R.layout.ms_shortcut_item_clear_button, this);
        backgroundView = (ImageView) findViewById(R.id.background);
        boostRotateView = (ImageView) findViewById(R.id.boost_rotate_view);
        progressBar = (ClearCircleProgressBar) findViewById(R.id.progressBar);
        label = (TextView) findViewById(R.id.label);
        iconContainer = (FrameLayout) findViewById(R.id.icon_container);
        progressBar.setClickable(true);
        // The maximum is set before the first setProgress so that the starting value falls inside
        // the range.
        progressBar.setMax(totalMemory);
        progressBar.setRotateVelocity(600);
        progressBar.setOnClickListener(ClearCacheButton.this::onBoostClicked);
        progressBar.setOnProgressChangedListener(ClearCacheButton.this::updatePercentText);

        progressBar.setDrawablesForLevels(null,
                new int[]{R.drawable.gadget_clear_button_yellow_circle}, null);
        int freeMemory = getFreeMemory();
        int progress = totalMemory - freeMemory;
        if (progressBar.getProgress() != progress) {
            // The first value is set directly, without the animator that the updater uses.
            progressBar.setProgress(progress);
        }
        boostAnimation =
                AnimatedVectorDrawableCompat.create(appContext, R.drawable.clear_boost_avd_anim_yellow);
        boostRotateView.setImageDrawable(boostAnimation);
        Drawable drawable = appContext.getResources().getDrawable(R.drawable.ic_rocket_clear_button_bg);
        backgroundView.setImageDrawable(drawable);
    }

    @SensorsDataInstrumented
    private void onBoostClicked(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        {
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.OPTIMIZE_MANAGE");
            PackageManager packageManager = getContext().getPackageManager();
            // A null result means nothing on the device answers the action, so the intent is
            // turned into an explicit one for the app's own OptimizemanageMainActivity.
            if (packageManager.resolveActivity(intent, 0) != null) {
                intent.putExtra("enter_homepage_way", "ltv_ok_launcher");
                PackageUtils.startActivity(getContext(), intent);
            } else {

                // The action is cleared so that only the component decides the target.
                intent.setAction(null);
                intent.setComponent(new ComponentName(getContext(), OptimizemanageMainActivity.class));
                getContext().startActivity(intent);
            }

            boolean miuiVersion = DeviceInfoUtils.isMiui();
            // The event is sent after either launch, tagged 3 on MIUI devices and 2 elsewhere.
            int source = miuiVersion ? 3 : 2;
            EventBuilder.create("Click_Boost")
                    .addParam("source", source)
                    .send();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public TextView getLabel() {
        return label;
    }

    private int getFreeMemory() {
        return (int) (MemoryInfo.getInstance().getFreeMemory() / (1024 * 1024));
    }

    /**
     * Integer math truncates: with a maximum of 4096 and progress of 3072 the label reads 75%, and
     * with progress of 1000 it reads 24%. This needs a nonzero maximum, which initView sets.
     */
    private void updatePercentText() {
        int curVal = progressBar.getProgress();
        int maxVal = progressBar.getMax();
        label.setText(curVal * 100 / maxVal + "%");
    }
}
