/*
 * Text bar that shows a short error message. showMessage stores the resource id and registers a
 * selectable with the launcher's conflict listeners; its activate sets the text, fades in, and
 * schedules hideRunnable after error_notification_duration. hideRunnable calls setShown(true),
 * which fades the bar out, and the end of the fade unregisters the selectable and may show the
 * status bar again. setShown(false) instead unregisters at once, marks dismissPending and cancels
 * the scheduled fade. setLauncher must be called before showMessage.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.BaseSelectableItem;
import com.miui.home.launcher.util.SelectionManager;

@SuppressLint({"AppCompatCustomView"})
public class ErrorBar extends TextView implements ThemeUtils.ThemeAware {
    // Set by an immediate dismissal so that a fade-out finishing afterwards does not show the
    // status bar.
    private boolean dismissPending = false;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Launcher launcher;
    // -1 means no message is pending, and activate then does nothing.
    private int pendingMessageRes = -1;
    // Runs once the display duration has passed and starts the fade-out path.
    private Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            ErrorBar.this.setShown(true);
        }
    };

    public ErrorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fade-in and fade-out are loaded from platform animation resource ids.
        this.fadeInAnimation = AnimationUtils.loadAnimation(getContext(), 17432576);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), 17432577);
        this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // The selectable is unregistered only after the fade ends, so the bar holds its
                // place until it has faded.
                ErrorBar.this.launcher.conflictsListeners.unregister(ErrorBar.this.conflictsListener);
                // The status bar is shown again only when no immediate dismissal is pending and
                // the launcher's page state is 7.
                if (!ErrorBar.this.dismissPending && 7 == ErrorBar.this.launcher.currentPageState && !ErrorBar.this.dismissPending) {
                    ErrorBar.this.launcher.setStatusBarVisible(true);
                }
            }
        });
    }

    public final void showMessage(int messageId) {
        // A second call before activate replaces the id, so only the latest message is shown.
        this.pendingMessageRes = messageId;
        this.launcher.conflictsListeners.register(this.conflictsListener);
    }

    // true fades the bar out; false drops it at once without the fade
    final void setShown(boolean activated) {
        if (activated) {
            this.dismissPending = false;
            startAnimation(this.fadeOutAnimation);
            return;
        }
        this.launcher.conflictsListeners.unregister(this.conflictsListener);
        this.dismissPending = true;
        // Cancels the scheduled fade-out so it cannot run after an immediate dismissal.
        removeCallbacks(this.hideRunnable);
    }

    public void setMargins(int start, int top, int end, int bottom) {
        // Assumes a FrameLayout parent; the cast fails under any other layout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.setMargins(start, top, end, bottom);
        setLayoutParams(layoutParams);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public final boolean isShowing() {
        // Only VISIBLE counts; the INVISIBLE state left by onRemoved reads as not showing.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onThemeChanged() {
        if (ThemeUtils.isDarkMode()) {
            setTextAppearance(getContext(), R.style.WorkspaceIconTitle_notification_dark);
        } else {
            setTextAppearance(getContext(), R.style.WorkspaceIconTitle_notification);
        }
    }

    private BaseSelectableItem conflictsListener = new BaseSelectableItem() {
        @Override
        public final void activate() {
            if (ErrorBar.this.pendingMessageRes != -1) {
                ErrorBar.this.setText(ErrorBar.this.pendingMessageRes);
                ErrorBar.this.setVisibility(View.VISIBLE);
                ErrorBar.this.startAnimation(ErrorBar.this.fadeInAnimation);
                // Removing before posting restarts the timer on repeated activation instead of
                // queueing several fade-outs.
                ErrorBar.this.removeCallbacks(ErrorBar.this.hideRunnable);
                ErrorBar.this.postDelayed(ErrorBar.this.hideRunnable, (long) ErrorBar.this.getContext().getResources().getInteger(R.integer.error_notification_duration));
            }
        }

        @Override
        public final void onRemoved() {
            // Hides the bar at once with no fade, and shows the status bar when the page state is
            // 7.
            ErrorBar.this.setVisibility(View.INVISIBLE);
            if (ErrorBar.this.launcher.currentPageState == 7) {
                ErrorBar.this.launcher.setStatusBarVisible(true);
            }
        }
    };

    public SelectionManager.Selectable getConflictsListener() {
        return this.conflictsListener;
    }
}
