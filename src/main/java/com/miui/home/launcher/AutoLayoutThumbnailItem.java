package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One item of a thumbnail strip or grid (an edit-mode entry, a page thumbnail). When the strip
 * lays its items out anew, an item that changes place slides there (see FrameHelper).
 */
public class AutoLayoutThumbnailItem extends FrameLayout implements FrameHelper.Host {
    private boolean skipNextAutoLayoutAnimation;
    private FrameHelper.GhostView ghostView;

    public AutoLayoutThumbnailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLayoutThumbnailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return FrameHelper.setFrame(this, left, top, right, bottom);
    }

    @Override
    public boolean overrideSetFrame() {
        return true;
    }

    @Override
    public boolean superSetFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return true;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return skipNextAutoLayoutAnimation;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean skip) {
        skipNextAutoLayoutAnimation = skip;
    }

    @Override
    public FrameHelper.GhostView getGhostView() {
        return ghostView;
    }

    @Override
    public void setGhostView(FrameHelper.GhostView ghostView) {
        this.ghostView = ghostView;
    }
}
