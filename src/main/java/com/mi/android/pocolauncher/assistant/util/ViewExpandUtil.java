/*
 * Animates a view's height open or closed. expandOrCollapse measures or reads the view's full
 * height, then drives a ValueAnimator from 0 to 1, eased by a smoothstep curve. On each frame
 * updateViewHeight sets the layout height to the matching fraction of that height. At the end of a
 * collapse the view is set to GONE.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public final class ViewExpandUtil {
    /**
     * A simple smoothstep Interpolator.
     */
    public static final class SmoothStepInterpolator implements Interpolator{

        @Override
        public float getInterpolation(float input) {
            // Computes 3t² − 2t³: it gives 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both
            // ends, so motion eases in and out.
            return (input * input * (3.0f - 2.0f * input));
        }

    }

    public static void expandOrCollapse(final View view, final boolean isExpand, final Animator.AnimatorListener animationListener) {
        new StringBuilder("expandView() called with: view = [").append(view).append("], isExpand = [").append(isExpand)
                .append("], animationListener = [").append(animationListener).append("]");
        if(isExpand) {
            // Unspecified specs measure the view's natural size. The height then starts at 1 px
            // and the view is made visible, so the first frame grows from almost nothing.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 1;
            view.setVisibility(View.VISIBLE);
        }

        // For a collapse this is the height from the last layout pass, which is where the
        // shrinking starts.
        int height = view.getMeasuredHeight();
        "viewHeidht: ".concat(String.valueOf(height));

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(
                animation -> updateViewHeight(isExpand, view, height, animation));

        if(isExpand) {
            // Duration is 2 ms per dp of height, so 300 px at density 2 gives 300 ms; both
            // directions use the same rule.
            valueAnimator.setDuration((int) (height * 2 / view.getContext().getResources().getDisplayMetrics().density));
        }else {
            valueAnimator.setDuration((int) (height * 2 / view.getContext().getResources().getDisplayMetrics().density));
        }

        valueAnimator.addListener(animationListener);
        valueAnimator.setInterpolator(new SmoothStepInterpolator());
        valueAnimator.start();
    }

    private static void updateViewHeight(boolean isExpand, View view, int viewHeight, ValueAnimator animation){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float progress = animation.getAnimatedFraction();

        if(!isExpand){
            // At the end of a collapse the view becomes GONE and the method returns before
            // requestLayout, so the layout height keeps its last animated value.
            if(progress == 1.0f) {
                view.setVisibility(View.GONE);
                return;
            }
            params.height = (int) (viewHeight * (1.0f - progress));
        }else if(progress == 1.0f) {
            // The last expand frame sets the measured pixel height, so the view keeps a fixed
            // height after expanding rather than wrapping its content.
            params.height = viewHeight;
        }else{
            params.height = (int)(viewHeight * progress);
        }

        view.requestLayout();
    }
}
