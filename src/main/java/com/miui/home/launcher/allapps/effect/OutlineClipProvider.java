/*
 * Clips a view to an outline built from clipRect: a rounded rect with cornerRadius, or a plain
 * rect once expandToScreen has run. The constructor installs this as the view's outline provider
 * and turns on clipping. Callers change the public clipRect or cornerRadius, then call
 * refreshOutline so getOutline is queried again. Screen size is read once, at construction.
 */
package com.miui.home.launcher.allapps.effect;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.mi.android.globallauncher.commonlib.util.DisplayUtils;

public final class OutlineClipProvider extends ViewOutlineProvider {
    private final int screenHeight;
    private final int screenWidth;
    public float minRadius;
    public float maxRadius;
    public Rect clipRect;
    public float cornerRadius;
    public final int originX;
    public final int originY;
    private View view;
    private boolean fullRect;

    public OutlineClipProvider(View view, int originX, int originY, int minRadius, int maxRadius) {
        this.clipRect = new Rect();
        this.view = view;
        this.view.setOutlineProvider(this);
        this.view.setClipToOutline(true);
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.originX = originX;
        this.originY = originY;
        this.screenWidth = DisplayUtils.getScreenWidth();
        this.screenHeight = DisplayUtils.getScreenHeight();
    }

    public final void refreshOutline() {
        // invalidateOutline makes the framework ask getOutline again; invalidate redraws with the
        // new clip.
        this.view.invalidateOutline();
        this.view.invalidate();
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        if (this.fullRect) {
            // In full-rect mode cornerRadius is ignored.
            outline.setRect(this.clipRect);
        } else {
            outline.setRoundRect(this.clipRect, this.cornerRadius);
        }
    }

    public final void expandToScreen() {
        // fullRect is never reset, so the outline stays a plain rect from here on. Example: on a
        // 1080x2340 screen the clip becomes 0,0 to 1080,2340.
        this.fullRect = true;
        this.clipRect.left = 0;
        this.clipRect.top = 0;
        this.clipRect.right = this.screenWidth;
        this.clipRect.bottom = this.screenHeight;
        refreshOutline();
    }
}
