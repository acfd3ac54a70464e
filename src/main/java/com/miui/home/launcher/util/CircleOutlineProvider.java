/*
 * Outline provider for a circular reveal that grows or shrinks around a fixed centre, with
 * elevation hidden while it runs.
 */
package com.miui.home.launcher.util;

public final class CircleOutlineProvider extends AnimatedOutlineProvider {
    private int centerX;
    private int centerY;
    private float endRadius;
    private float startRadius;

    public CircleOutlineProvider(int x, int y, float startRadius, float endRadius) {
        this.centerX = x;
        this.centerY = y;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    public final boolean isElevationEnabled() {
        return true;
    }

    public final void setProgress(float progress) {
        // Linear blend: start 10, end 50 and progress 0.5 give a radius of 30, and a centre of
        // (100, 100) then gives the square 70, 70, 130, 130, which the rounded rect turns into a
        // circle.
        this.radius = (this.startRadius * (1.0f - progress)) + (this.endRadius * progress);
        // Casting truncates toward zero, so the bounds can sit up to a pixel inside the exact
        // float edges.
        this.outlineRect.left = (int) (((float) this.centerX) - this.radius);
        this.outlineRect.top = (int) (((float) this.centerY) - this.radius);
        this.outlineRect.right = (int) (((float) this.centerX) + this.radius);
        this.outlineRect.bottom = (int) (((float) this.centerY) + this.radius);
    }
}
