package com.miui.home.launcher.guide;

/**
 * The kinds of first start the splash screen tells apart when it picks a guide.
 */
public final class StartUpGuideFactory {

    public enum StartUpMode {
        DEFAULT_LAUNCHER,
        THIRD_PARTY_LAUNCHER,
        KOREA_THIRD_PARTY_LAUNCHER
    }

    private StartUpGuideFactory() {
    }
}
