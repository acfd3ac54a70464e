package com.miui.home.launcher.guide;

/**
 * The screen that hosts a start-up guide; told once the guide is done so it can move on.
 */
public interface GuideHost {
    void finishGuiding();
}
