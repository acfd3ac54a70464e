/*
 * Top bar shown in edit mode, whose finish button sends the launcher a back press. Showing and
 * hiding go through a selectable registered with the launcher's conflict listeners: activate
 * slides the bar in from the top, and deactivate or onRemoved slides it out and sets GONE when the
 * exit animation ends. The constructor casts the context to Launcher, and onFinishInflate pushes
 * the content below the status bar and any notch and applies dark or light colours to the finish
 * icon and text.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.BaseSelectableItem;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.SelectionManager;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EditModeTopMenu extends RelativeLayout implements ThemeUtils.ThemeAware {
    private LinearLayout editModeFinishButton;
    private Launcher launcher;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private int topPadding;
    private TypefaceIconView finishIcon;
    private TextView finishText;

    public EditModeTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException when the view is inflated with a context that is not
        // a Launcher.
        this.launcher = (Launcher) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.topPadding = LauncherUtils3.hasNotch() ? LauncherUtils3.getNotchHeight(getContext()) : 0;
        this.editModeFinishButton = (LinearLayout) findViewById(R.id.edit_mode_finish);
        this.editModeFinishButton.setOnClickListener(view -> onFinishClicked(view));
        this.finishIcon = (TypefaceIconView) findViewById(R.id.edit_mode_finish_icon);
        this.finishText = (TextView) findViewById(R.id.edit_mode_finish_text);
        this.enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_enter_from_top);
        this.exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_exit_to_top);
        // Both animations are fixed at 300 ms with a decelerate curve, replacing whatever the
        // animation resources set.
        this.enterAnimation.setDuration(300);
        this.exitAnimation.setDuration(300);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        this.enterAnimation.setInterpolator(interpolator);
        this.exitAnimation.setInterpolator(interpolator);
        // GONE is applied only once the exit animation ends, so the bar stays visible while it
        // slides out.
        this.exitAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animation animationEnd) {
                super.onAnimationEnd(animationEnd);
                EditModeTopMenu.this.setVisibility(GONE);
            }
        });
        // With existing top padding 10, notch 80 and status bar 60, the top padding becomes 150;
        // it adds to the current value, so this must run only once.
        setPadding(getPaddingLeft(), (getPaddingTop() + this.topPadding) + LauncherUtils3.getStatusBarHeight(getContext()), getPaddingRight(), getPaddingBottom());
        // Called here after finishIcon and finishText are found, since onThemeChanged writes to
        // both.
        onThemeChanged();
    }

    @SensorsDataInstrumented
    private void onFinishClicked(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        this.launcher.onBackPressed();
    }

    /**
     * true registers and false unregisters the selectable; the slide animations themselves run in
     * its activate and onRemoved callbacks.
     */
    public final void setVisibleAnimated(boolean activated) {
        if (activated) {
            this.launcher.conflictsListeners.register(this.conflictsListener);
        } else {
            this.launcher.conflictsListeners.unregister(this.conflictsListener);
        }
    }

    public SelectionManager.Selectable getEditModeTopMenuConflictsListener() {
        return this.conflictsListener;
    }

    private SelectionManager.Selectable conflictsListener = new BaseSelectableItem() {
        @Override
        public final void deactivate() {
            // Deactivation takes the same path as removal.
            onRemoved();
        }

        @Override
        public final void activate() {
            if (!EditModeTopMenu.this.isShown()) {
                EditModeTopMenu.this.setVisibility(View.VISIBLE);
                EditModeTopMenu.this.startAnimation(EditModeTopMenu.this.enterAnimation);
            }
        }

        @Override
        public final void onRemoved() {
            // When the bar is not shown, the exit animation is skipped and it goes GONE at once.
            if (!EditModeTopMenu.this.isShown()) {
                EditModeTopMenu.this.setVisibility(View.GONE);
            } else {
                EditModeTopMenu.this.startAnimation(EditModeTopMenu.this.exitAnimation);
            }
        }

        @Override
        public final boolean isAvailable() {
            // The posted check runs later on the view's queue and re-registers the selectable only
            // if the launcher is idle at that time; the base result is returned immediately.
            EditModeTopMenu.this.post(new Runnable() {
                @Override
                public final void run() {
                    if (EditModeTopMenu.this.launcher.isInIdleState()) {
                        EditModeTopMenu.this.setVisibleAnimated(true);
                    }
                }
            });
            return super.isAvailable();
        }
    };

    @Override
    public final void onThemeChanged() {
        int colorResId;
        if (ThemeUtils.isDarkMode()) {
            colorResId = R.color.edit_mode_top_menu_dark;
        } else {
            colorResId = R.color.edit_mode_top_menu_light;
        }
        ColorStateList colorStateList = getResources().getColorStateList(colorResId);
        this.finishIcon.setTextColor(colorStateList);
        this.finishText.setTextColor(colorStateList);
    }
}
