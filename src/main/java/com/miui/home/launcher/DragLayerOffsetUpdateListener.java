package com.miui.home.launcher;

import android.animation.ValueAnimator;

/**
 * Moves the drag layer to (x, y) as its animator runs from 1 to 0: at each step the remaining
 * share of the deltas is still to go, and the offsets shrink to 0.
 */
final class DragLayerOffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final DragLayer dragLayer;
    private final float x;
    private final float deltaX;
    private final float deltaXOffset;
    private final float y;
    private final float deltaY;
    private final float deltaYOffset;

    DragLayerOffsetUpdateListener(DragLayer dragLayer, float x, float deltaX, float deltaXOffset, float y, float deltaY, float deltaYOffset) {
        this.dragLayer = dragLayer;
        this.x = x;
        this.deltaX = deltaX;
        this.deltaXOffset = deltaXOffset;
        this.y = y;
        this.deltaY = deltaY;
        this.deltaYOffset = deltaYOffset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float remaining = (float) animation.getAnimatedValue();
        dragLayer.animateOffset(x - deltaX * remaining, -deltaXOffset * remaining, y - deltaY * remaining, -deltaYOffset * remaining);
    }
}
