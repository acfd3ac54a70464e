/*
 * Drives a launcher gadget that shows used memory as a circular progress bar with a percent label,
 * and frees memory when tapped. While resumed, runClearAnimation animates the bar to total minus
 * free megabytes and reposts itself every five seconds through clearRunnable, until onPause sets
 * paused and removes it. A tap records the current progress, stops that loop, zeroes the bar and
 * runs startClean off the main thread. onCleanFinished then animates the bar back, turns the drop
 * into a result text and shows it in a timed popup. memoryBeforeClear is shared by the click and
 * finish steps and marks a clean as pending while it is nonzero.
 */
package com.miui.home.launcher.gadget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.advertise.util.CleanButtonAdFactory;
import com.mi.android.pocolauncher.assistant.cards.shortcut.view.ClearCircleProgressBar;
import com.mi.android.globallauncher.commonlib.util.MemoryInfo;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.stats.ClearButtonStats;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.popup.AdPopupContainerView;
import com.miui.home.launcher.util.LauncherUtils3;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ClearButton extends Gadget implements Marker {
    /**
     * Exact match on two device codes; on these devices the label is not moved during a clean.
     */
    private static final boolean IS_LOW_END_DEVICE = "LT26i".equals(Build.DEVICE) || "LT18i".equals(Build.DEVICE);
    private static final long AUTO_CLEANUP_DELAY = 5000L;
    private boolean paused;
    protected ClearCircleProgressBar progressBar;
    protected ImageView boostRotateView;
    protected ImageView background;
    /**
     * Total RAM in whole megabytes, set once in initView and used as the bar's maximum, so
     * progress values are used megabytes.
     */
    private int totalMemoryMb;
    /**
     * Posted by scheduleAutoClear and removed by cancelAutoClear; each run refreshes the bar and
     * posts itself again, which forms the five-second refresh loop.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public final void run() {
            runClearAnimation();
        }
    };
    /**
     * Progress at the moment of a tap; zero means no clean is pending, so later taps skip the
     * clean until onCleanFinished resets it.
     */
    private int memoryBeforeClear;
    private ViewGroup titleContainer;
    private TextView label;
    private FrameLayout iconContainer;

    public ClearButton(Context context) {
        super(context);
    }

    /**
     * Error consumer for the clean chain: a failure there ends the chain silently, without
     * reaching onCleanFinished.
     */
    private static void ignoreError(Throwable error) {
    }

    @Override
    public final void onAttached() {
    }

    @Override
    public final void onDetached() {
    }

    @Override
    public final void onRestoreState(Bundle state) {
    }

    @Override
    public final void initView() {
        // Integer division truncates; for example 3,900,000,000 bytes gives 3719 MB.
        totalMemoryMb = (int) (MemoryInfo.getInstance().getTotalMemory() / (1024 * 1024));
        inflate(mContext, R.layout.gadget_clear_button, this);
        background = (ImageView) findViewById(R.id.background);
        boostRotateView = (ImageView) findViewById(R.id.boost_rotate_view);
        titleContainer = (ViewGroup) findViewById(R.id.title_container);
        progressBar = (ClearCircleProgressBar) findViewById(R.id.progressBar);
        label = (TextView) findViewById(R.id.label);
        iconContainer = (FrameLayout) findViewById(R.id.icon_container);
        progressBar.setClickable(true);
        progressBar.setMax(totalMemoryMb);
        progressBar.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        progressBar.setRotateVelocity(600);
        progressBar.setOnClickListener(ClearButton.this::onClearClick);
        // The bar reports progress changes to updateProgressText, which keeps the label in step
        // with the bar.
        progressBar.setOnProgressChangedListener(ClearButton.this::updateProgressText);
        updateTextSize();
        initProgressDrawables();
        // The subclass check picks a static background at a fixed icon size and hides the rotating
        // view; clearAnimation stays null here until the first tap creates it.
        if (this instanceof PowerClearButton) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.gadget_clear_button_bg);
            background.setImageDrawable(drawable);
            boostRotateView.setVisibility(GONE);
            int width = getResources().getDimensionPixelSize(R.dimen.config_icon_width_bm);
            int height = getResources().getDimensionPixelSize(R.dimen.config_icon_height_bm);
            ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            background.setLayoutParams(layoutParams);
        } else {
            // The animated drawable is built here and shown in boostRotateView; onClearClick
            // starts it.
            clearAnimation = AnimatedVectorDrawableCompat.create(mContext, R.drawable.clear_boost_avd_anim_yellow);
            boostRotateView.setImageDrawable(clearAnimation);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_rocket_clear_button_bg);
            background.setImageDrawable(drawable);
        }
        // Requests an ad view early, so showClearResult can later check hasAdView to pick the
        // popup duration.
        CleanButtonAdFactory.INSTANCE.requestAdView(getContext());
    }

    /**
     * Subclasses may override this to supply other drawables; this version passes a single yellow
     * circle in the middle argument and null for the other two.
     */
    protected void initProgressDrawables() {
        progressBar.setDrawablesForLevels(null
                , new int[]{R.drawable.gadget_clear_button_yellow_circle}
                , null);
    }

    @Override
    public final void onDestroy() {

    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onResume() {
        paused = false;
        // Starts the refresh only when neither the boost animation nor the progress animation is
        // running, so a resume does not start a second run on top of them.
        if ((clearAnimation == null || !clearAnimation.isRunning())
                && !(progressBar.progressAnimator != null && progressBar.progressAnimator.isRunning())) {
            runClearAnimation();
        }
    }

    @Override
    public final void onPause() {
        // Setting paused first turns any later scheduleAutoClear call into a no-op, and removing
        // the pending runnable stops the loop.
        paused = true;
        cancelAutoClear();
    }

    AnimatedVectorDrawableCompat clearAnimation;

    @SensorsDataInstrumented
    private void onClearClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Guard against taps while a clean is pending; the click event at the end is still sent
        // for those taps.
        if (memoryBeforeClear == 0) {
            memoryBeforeClear = progressBar.getProgress();
            // Stops the refresh loop so it cannot move the bar while the clean runs.
            cancelAutoClear();
            if (clearAnimation == null) {
                clearAnimation = AnimatedVectorDrawableCompat.create(mContext, R.drawable.clear_boost_avd_anim_yellow);
            }
            if (clearAnimation != null) {
                clearAnimation.start();
            }
            // Zeroing the bar lets the later animateProgress run from 0 up to the new used value.
            progressBar.setProgress(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) label.getLayoutParams();
            // Switches the label to right-bottom gravity with a right margin equal to its current
            // gap from the container's inner right edge, so it stays in place. For example, width
            // 200, padding 10 and label right 150 give a margin of 40. The gravity check makes
            // this happen only once.
            if (!IS_LOW_END_DEVICE && layoutParams.gravity != (Gravity.RIGHT | Gravity.BOTTOM)) {
                layoutParams.rightMargin = titleContainer.getWidth() - titleContainer.getPaddingRight() - label.getRight();
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                label.setLayoutParams(layoutParams);
            }
            // fromCallable runs runCleanTask on a computation thread at subscription; delay holds
            // its result for 1650 ms before onCleanFinished receives it on the main thread.
            Observable.fromCallable((Callable<Boolean>) this::runCleanTask)
                    .delay(1650L, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((io.reactivex.functions.Consumer<Boolean>) ok -> onCleanFinished(false, null, ok), ClearButton::ignoreError);
        }
        EventBuilder.create("Click_Boost").addParam("source", 1).send();
    }

    protected void startClean() {
        // Releases memory first, then kills background processes on a new thread, so this returns
        // before the kills finish.
        LauncherUtils3.releaseMemory();
        //清理后台
        new Thread(ClearButton.this::killBackgroundApps).start();
    }


    /**
     * Asks the system to kill background processes for each installed package name; with no
     * activity manager it does nothing.
     */
    private void killBackgroundApps() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        List<PackageInfo> installedPackages = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo installedPackage : installedPackages) {
            activityManager.killBackgroundProcesses(installedPackage.packageName);
        }
    }

    /**
     * Returns true, so the value handed to onCleanFinished is true whenever the chain completes.
     */
    private Boolean runCleanTask() {
        startClean();
        return true;
    }

    /**
     * b and clearCallback are passed on unchanged to showClearResult once the progress animation
     * ends.
     */
    private void onCleanFinished(final boolean b, final ClearCallback clearCallback, final Boolean b2) {
        ClearButton.this.animateProgress(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Freed memory is the drop in used MB. For example, 3000 before and 2500 after
                // gives 500 with the megabyte text. 4600 before and 3064 after gives 1536, shown
                // as 1.5 with the gigabyte text. Zero or less gives the nothing-freed text.
                int freeMb = memoryBeforeClear - progressBar.getProgress();
                final String clearingResult;
                if (freeMb > 0) {
                    if (freeMb < 1024) {
                        clearingResult = ClearButton.this.getResources()
                                .getString(R.string.memory_clear_result_mega,
                                        String.format(Locale.getDefault(), "%d", (long) freeMb));
                    } else {
                        clearingResult = ClearButton.this.getResources()
                                .getString(R.string.memory_clear_result_giga,
                                        String.format(Locale.getDefault(), "%.1f", (float) freeMb / 1024));
                    }
                } else {
                    clearingResult = ClearButton.this.getResources()
                            .getString(R.string.memory_clear_nothing_result);
                }
                // With no launcher instance no popup is shown, but the reset and rescheduling
                // below still happen.
                final com.miui.home.launcher.Launcher launcher = LauncherAppState.getInstance(getContext()).launcher;
                if (launcher != null) {
                    launcher.defaultLauncherHelper.observeIsDefault()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((io.reactivex.functions.Consumer<Boolean>) ok -> ClearButton.this.showClearResult(b, clearingResult, launcher, clearCallback, ok), ClearButton::logError);
                }
                // Reopens the tap guard and restarts the refresh loop that onClearClick stopped.
                memoryBeforeClear = 0;
                scheduleAutoClear();
            }
        });
    }

    private void showClearResult(boolean b, String clearingResult, final Launcher launcher, ClearCallback clearCallback, Boolean ok) {
        // The popup shows when b is false or the default-launcher check emitted true; with b
        // false, as passed from onClearClick, it always shows.
        if ((!b || ok)) {
            // The popup lasts 5 seconds when an ad view is ready, otherwise 3.
            int seconds = CleanButtonAdFactory.INSTANCE.hasAdView() ? 5 : 3;
            AdPopupContainerView.show(clearingResult, TimeUnit.SECONDS.toMillis(seconds))
                    .addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {

                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // Counting and stats run when the popup leaves the window, not when it
                            // appears.
                            if (ClearButtonStats.shouldCountClicks()) {
                                DefaultPrefManager.sInstance.addClearButtonClickCount();
                            }
                            if (ClearButtonStats.isEnabled()) {
                                new ClearButtonStats().start(launcher, "2");
                            }
                        }
                    });
        }
    }

    private static void logError(Throwable error) {
        error.printStackTrace();
    }

    @Override
    public final void onAppWidgetHostResume() {
    }

    private void runClearAnimation() {
        // No listener: the bar just moves to the current used memory.
        animateProgress(null);
        scheduleAutoClear();
    }

    private void animateProgress(Animator.AnimatorListener listener) {
        // The target is used memory in MB; for example, total 3719 and free 1200 give 2519.
        int freeMb = getFreeMemory();
        final int progressNum = totalMemoryMb - freeMb;
        // When the bar already shows the target, no animation starts and the listener is never
        // handed on, so callers relying on it get no callback.
        if (progressBar.getProgress() != progressNum) {
            progressBar.setProgressByAnimator(progressNum, listener);
        }
    }

    private void scheduleAutoClear() {
        // Posting only when resumed keeps a finished clean or refresh from restarting the loop
        // after onPause.
        if (!paused) {
            postDelayed(clearRunnable, AUTO_CLEANUP_DELAY);
        }
    }

    private void cancelAutoClear() {
        removeCallbacks(clearRunnable);
    }

    @Override
    public final void updateTheme() {
        int color;
        int shadowColor;
        if (ThemeUtils.isDarkMode()) {
            label.setTextAppearance(mContext, R.style.WorkspaceIconTitle_dark);
            color = getContext().getResources().getColor(R.color.icon_title_text_shadow_light);
            shadowColor = 0;
        } else {
            label.setTextAppearance(mContext, R.style.WorkspaceIconTitle);
            color = getContext().getResources().getColor(R.color.icon_title_text_shadow);

            // Only in the light-title branch, the tag must be an ItemInfo so the wallpaper region
            // under the cell can pick the shadow color.
            ItemInfo itemInfo = (ItemInfo) getTag();
            shadowColor = ThemeUtils.getTitleShadowColor(ThemeUtils.getWallpaperRegion(itemInfo.cellX, itemInfo.cellY));
        }
        // Reapplied because setTextAppearance above can reset the text size from the style.
        updateTextSize();
        // Uses the resource color unless it is zero, in which case it falls back to the shadow
        // color; in dark mode that fallback is 0.
        int textColor = (color == 0) ? shadowColor : color;
        ItemIcon.setTitleShadow(mContext, label, textColor);
    }

    private void updateTextSize() {
        if (LauncherConfig.isNote720p()) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.note_720p_workspace_icon_text_size));
        }
    }

    private int getFreeMemory() {
        return (int) (MemoryInfo.getInstance().getFreeMemory() / (1024 * 1024));
    }

    private void updateProgressText() {
        // Integer math truncates; for example, progress 2519 of max 3719 gives 67%.
        int percent = progressBar.getProgress() * 100 / progressBar.getMax();
        label.setText(percent + "%");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (LauncherConfig.isNote720p()) {
            // Scales the icon container to the configured icon height; for example, 120 over a
            // measured 150 gives 0.8. Pivot Y at 0 keeps the top edge in place as it shrinks.
            float scale = (float) LauncherConfig.getIconHeight() / iconContainer.getHeight();
            iconContainer.setPivotY(0);
            iconContainer.setScaleX(scale);
            iconContainer.setScaleY(scale);
        }
    }


    /**
     * Has no members; it is only passed from onCleanFinished through to showClearResult.
     */
    public interface ClearCallback {
    }
}
