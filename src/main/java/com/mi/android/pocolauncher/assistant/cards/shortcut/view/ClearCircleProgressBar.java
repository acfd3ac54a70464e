package com.mi.android.pocolauncher.assistant.cards.shortcut.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mi.android.pocolauncher.assistant.widget.CircleProgressBar;

/**
 * Memory ring of the clear-cache tile: the progress ring drawn over a level drawable, with an
 * animated progress change whose speed is given in degrees per second, and a listener told of
 * every progress change.
 */
public class ClearCircleProgressBar extends CircleProgressBar {
    private int rotateVelocity = 300;
    public ValueAnimator progressAnimator;
    private TimeInterpolator interpolator;
    private OnProgressChangedListener progressChangedListener;
    private Drawable levelDrawable;

    public interface OnProgressChangedListener {
        void onProgressChanged();
    }

    public ClearCircleProgressBar(Context context) {
        super(context);
    }

    public ClearCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Paces the animated progress moves (the animator's default when unset). */
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRotateVelocity(int degreesPerSecond) {
        rotateVelocity = degreesPerSecond;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressChangedListener = listener;
    }

    /**
     * Only the first level is used: its foreground is drawn under the ring. Null arrays draw
     * nothing.
     */
    public void setDrawablesForLevels(int[] backgroundResIds, int[] foregroundResIds, int[] thumbResIds) {
        int[] resIds = foregroundResIds != null ? foregroundResIds : backgroundResIds;
        levelDrawable = resIds != null && resIds.length > 0 ? getResources().getDrawable(resIds[0], null) : null;
        invalidate();
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (progressChangedListener != null) {
            progressChangedListener.onProgressChanged();
        }
    }

    /**
     * Moves the ring from its current progress to the given one at rotateVelocity degrees per
     * second; a running move is cancelled first.
     */
    public void setProgressByAnimator(int progress, Animator.AnimatorListener listener) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        int max = getMax();
        float degrees = max == 0 ? 0 : 360f * Math.abs(progress - getProgress()) / max;
        progressAnimator = ValueAnimator.ofInt(getProgress(), progress);
        progressAnimator.setDuration((long) (degrees * 1000 / Math.max(rotateVelocity, 1)));
        if (interpolator != null) {
            progressAnimator.setInterpolator(interpolator);
        }
        progressAnimator.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        if (listener != null) {
            progressAnimator.addListener(listener);
        }
        progressAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (levelDrawable != null) {
            levelDrawable.setBounds(0, 0, getWidth(), getHeight());
            levelDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
