/*
 * Guide overlay for the category feature. It forwards a got-it button click and a long press
 * anywhere on the view to a GuideListener, and plays a looping long-press hint animation.
 * showHintDelayed schedules the animation 500 ms later. startLongPressAnim loads the vector
 * drawable and, depending on whether it is a framework or a compat AnimatedVectorDrawable,
 * registers an end callback that restarts it. AnimationHolder keeps that drawable and callback, so
 * onDetachedFromWindow can unregister and stop the same ones.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.Animatable2Compat;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CategoryGuideView extends FrameLayout {
    private ImageView longPressAnim;
    private GuideListener listener;
    private AnimationHolder animHolder;

    public CategoryGuideView(Context context) {
        this(context, null);
    }

    public CategoryGuideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CategoryGuideView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View gotItButton = this.findViewById(R.id.btn_got_it);
        this.longPressAnim = (ImageView) this.findViewById(R.id.long_press_anim);
        gotItButton.setOnClickListener(view -> onGotItClicked(view));
        this.setOnLongClickListener(view -> onLongPress(view));
    }

    @SensorsDataInstrumented
    private void onGotItClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (this.listener != null) {
            this.listener.onGotIt();
        }
    }

    private boolean onLongPress(View view) {
        if (this.listener != null) {
            this.listener.onLongPressed();
        }
        // Returning true consumes the long click even when no listener is set.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // animHolder stays null if the hint never started, so there is nothing to stop.
        if (this.animHolder != null) {
            AnimationHolder holder = this.animHolder;
            if (holder.drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable animatedDrawable = (AnimatedVectorDrawable) holder.drawable;
                // The framework callback exists only from API 23 (M); below it none was
                // registered, so the drawable is only stopped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && holder.callback != null) {
                    animatedDrawable.unregisterAnimationCallback((Animatable2.AnimationCallback) holder.callback);
                }
                animatedDrawable.stop();
                // A drawable is only one of the two types, so the compat branch is skipped.
                return;
            }
            if (holder.drawable instanceof AnimatedVectorDrawableCompat) {
                AnimatedVectorDrawableCompat compatDrawable = (AnimatedVectorDrawableCompat) holder.drawable;
                if (holder.callback != null) {
                    compatDrawable.unregisterAnimationCallback((Animatable2Compat.AnimationCallback) holder.callback);
                }
                compatDrawable.stop();
            }
        }
    }

    public final void showHintDelayed() {
        // The start runs on the UI thread 500 ms later. Each call schedules another start, which
        // replaces animHolder.
        this.postDelayed(() -> this.startLongPressAnim(), 500L);
    }

    private void startLongPressAnim() {
        this.longPressAnim.setImageResource(R.drawable.category_guide_long_press);
        // Any earlier holder is dropped here without being unregistered.
        this.animHolder = new AnimationHolder(this, this.longPressAnim.getDrawable());
        AnimationHolder holder = this.animHolder;
        // The registered callbacks restart the drawable so the hint keeps looping.
        if (holder.drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable animatedDrawable = (AnimatedVectorDrawable) holder.drawable;
            // Below M no end callback is registered, so the framework drawable plays once without
            // looping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.callback = new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        // Restarting through post lets the current end notification finish before
                        // start runs again.
                        holder.view.post(animatedDrawable::start);
                    }
                };
                animatedDrawable.registerAnimationCallback((Animatable2.AnimationCallback) holder.callback);
            }
            animatedDrawable.start();
            return;
        }
        if (holder.drawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat compatDrawable = (AnimatedVectorDrawableCompat) holder.drawable;
            holder.callback = new Animatable2Compat.AnimationCallback() {
                @Override
                public final void onAnimationEnd(Drawable drawable) {
                    // Same restart-by-post loop as the framework branch, and it is available on
                    // every API level.
                    holder.view.post(compatDrawable::start);
                }
            };
            compatDrawable.registerAnimationCallback((Animatable2Compat.AnimationCallback) holder.callback);
            compatDrawable.start();
        }
    }

    public void setActionListener(GuideListener guideListener) {
        this.listener = guideListener;
    }

    public interface GuideListener {
        void onGotIt();

        void onLongPressed();
    }

    /**
     * callback is typed Object because it holds either an Animatable2 or an Animatable2Compat
     * callback, and those types are unrelated.
     */
    static final class AnimationHolder {
        Object callback;
        Drawable drawable;
        View view;

        AnimationHolder(View view, Drawable drawable) {
            this.drawable = drawable;
            this.view = view;
        }
    }
}
