package com.miui.home.launcher;

import android.view.View;

/**
 * Auto-layout animation: when layout moves a host view to a new place, the view slides there from
 * where it was instead of jumping. A host can turn this off, skip it once, or stand behind a ghost
 * view (then it doesn't move on screen at all).
 */
public final class FrameHelper {
    private static final long DURATION = 300L;

    private FrameHelper() {
    }

    /** A view that lays itself out through setFrame. */
    public interface Host {
        boolean overrideSetFrame();

        /** Sets the frame without any animation. */
        boolean superSetFrame(int left, int top, int right, int bottom);

        boolean isEnableAutoLayoutAnimation();

        boolean getSkipNextAutoLayoutAnimation();

        void setSkipNextAutoLayoutAnimation(boolean skip);

        GhostView getGhostView();

        void setGhostView(GhostView ghostView);
    }

    /** A stand-in drawn in a host's place while the host itself is elsewhere. */
    public interface GhostView {
    }

    public static <T extends View & Host> boolean setFrame(T host, int left, int top, int right, int bottom) {
        int oldLeft = host.getLeft();
        int oldTop = host.getTop();
        boolean hadFrame = host.getRight() > oldLeft && host.getBottom() > oldTop;
        boolean changed = host.superSetFrame(left, top, right, bottom);
        boolean skip = host.getSkipNextAutoLayoutAnimation();
        host.setSkipNextAutoLayoutAnimation(false);
        if (changed && hadFrame && !skip && host.isEnableAutoLayoutAnimation() && host.getGhostView() == null
                && host.isAttachedToWindow() && (oldLeft != left || oldTop != top)) {
            host.setTranslationX(host.getTranslationX() + oldLeft - left);
            host.setTranslationY(host.getTranslationY() + oldTop - top);
            host.animate().translationX(0).translationY(0).setDuration(DURATION).start();
        }
        return changed;
    }
}
