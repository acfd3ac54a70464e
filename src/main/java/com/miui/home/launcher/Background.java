/*
 * Paints the layer behind the drag layer: a tint whose strength follows editingProgress, a solid
 * dim while visible is set, and a child RippleView that spreads a circle and then fades. The enter
 * and exit methods animate editingProgress from wherever it stands. Each frame stores the value
 * and invalidates, and onDraw reads it. onLayout keeps centerX and centerY in screen coordinates.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.R;

/**
 * The layer behind the drag layer. It darkens the wallpaper while the launcher is in edit mode,
 * dims it further while the uninstall dialog is up (visible), and plays the ripple that grows from
 * its centre when a long press on an empty spot enters edit mode.
 */
public class Background extends FrameLayout implements ThemeUtils.ThemeAware {
    final RippleView rippleView;
    /** Fades the ripple out once it has spread. */
    final Animator animator;
    /** The centre of this view on screen, where the ripple starts. */
    int centerX;
    int centerY;
    final int darkColor;
    final int lightColor;
    /** Set while the uninstall dialog is shown. */
    boolean visible;
    private final Paint paint = new Paint();
    private final int dialogDimColor;
    private int editingColor;
    private float editingProgress;
    private final ValueAnimator editingAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final int[] location = new int[2];

    public Background(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this line the tint and dim would never be
        // painted.
        setWillNotDraw(false);
        darkColor = context.getResources().getColor(R.color.background_ripple_dark);
        lightColor = context.getResources().getColor(R.color.background_ripple_light);
        dialogDimColor = context.getResources().getColor(R.color.background_dialog_dim);
        rippleView = new RippleView(context);
        addView(rippleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The fade waits SPREAD_DURATION (400 ms) and then lasts 300 ms, so if it is started with
        // the spread it begins as the circle reaches full size.
        ObjectAnimator fade = ObjectAnimator.ofFloat(rippleView, View.ALPHA, 1f, 0f);
        fade.setStartDelay(RippleView.SPREAD_DURATION);
        fade.setDuration(300L);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once faded, the ripple is hidden and its alpha restored, so it draws nothing
                // until the next start.
                rippleView.setVisibility(INVISIBLE);
                rippleView.setAlpha(1f);
            }
        });
        animator = fade;
        editingAnimator.setDuration(300L);
        editingAnimator.addUpdateListener(animation -> {
            editingProgress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        onThemeChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Screen position plus half the size gives the centre, e.g. a view at (0, 80) sized 1080
        // by 2000 gives (540, 1080).
        getLocationOnScreen(location);
        centerX = location[0] + getWidth() / 2;
        centerY = location[1] + getHeight() / 2;
    }

    public void setEnterEditingMode() {
        // Starting from the current progress means entering while an exit is half done runs 0.5 to
        // 1 instead of jumping back to 0.
        editingAnimator.setFloatValues(editingProgress, 1f);
        editingAnimator.start();
    }

    public void setExitEditingMode() {
        editingAnimator.setFloatValues(editingProgress, 0f);
        editingAnimator.start();
    }

    @Override
    public void onThemeChanged() {
        editingColor = getResources().getColor(ThemeUtils.isDarkMode() ? R.color.background_editing_dark : R.color.background_editing_light);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (editingProgress > 0f) {
            paint.setColor(editingColor);
            // Scales the colour's own alpha by progress: alpha 128 at progress 0.5 draws at 64,
            // with the fraction truncated.
            paint.setAlpha((int) (Color.alpha(editingColor) * editingProgress));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (visible) {
            canvas.drawColor(dialogDimColor);
        }
    }

    /** A filled circle that spreads from a point until it covers the view. */
    static final class RippleView extends View {
        static final long SPREAD_DURATION = 400L;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ValueAnimator spread = ValueAnimator.ofFloat(0f, 1f);
        private float circleX;
        private float circleY;
        private float radius;

        RippleView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
            spread.setDuration(SPREAD_DURATION);
            spread.addUpdateListener(animation -> {
                // The distance to the farthest of the four corners, so the finished circle covers
                // the whole view wherever it starts; from the centre of a 1080 by 1920 view this
                // is about 1101.
                float maxRadius = (float) Math.max(Math.max(Math.hypot(circleX, circleY), Math.hypot(getWidth() - circleX, circleY)),
                        Math.max(Math.hypot(circleX, getHeight() - circleY), Math.hypot(getWidth() - circleX, getHeight() - circleY)));
                radius = maxRadius * (Float) animation.getAnimatedValue();
                invalidate();
            });
        }

        void setCircleColor(int color) {
            circlePaint.setColor(color);
        }

        void startAnimation(int x, int y) {
            circleX = x;
            circleY = y;
            radius = 0f;
            // Resetting radius and alpha before showing keeps the first frame from drawing the
            // previous ripple's size or a faded alpha.
            setAlpha(1f);
            setVisibility(VISIBLE);
            spread.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawCircle(circleX, circleY, radius, circlePaint);
        }
    }
}
