package com.miui.home.launcher.upsidescene.data;

/**
 * Where the theme engine puts the free-style ("upside") scene of the current theme.
 */
public final class FreeStyleFiles {
    public static final String ROOT_PATH = "/data/system/theme/freestyle/";
    public static final String CONFIG_PATH = ROOT_PATH + "description.xml";

    private FreeStyleFiles() {
    }
}
