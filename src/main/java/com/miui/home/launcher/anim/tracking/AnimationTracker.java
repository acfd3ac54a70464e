package com.miui.home.launcher.anim.tracking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * Listener of an animator set that keeps the views it moves on a hardware layer while it runs, and
 * puts each view back on the layer type it had when the set ends or is cancelled.
 */
public final class AnimationTracker extends AnimatorListenerAdapter {
    private final ArrayList<View> views = new ArrayList<>();
    private final ArrayList<Integer> layerTypes = new ArrayList<>();

    public final void addView(View view) {
        views.add(view);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        layerTypes.clear();
        for (View view : views) {
            layerTypes.add(view.getLayerType());
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (view.isAttachedToWindow()) {
                view.buildLayer();
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        for (int i = 0; i < views.size() && i < layerTypes.size(); i++) {
            views.get(i).setLayerType(layerTypes.get(i), null);
        }
        layerTypes.clear();
    }
}
