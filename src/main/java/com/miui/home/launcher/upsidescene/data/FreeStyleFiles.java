package com.miui.home.launcher.upsidescene.data;

import java.io.File;

/**
 * Where the theme engine puts the free-style ("upside") scene of the current theme: its
 * description.xml and the folders of sprite pictures beside it. The setting "launcher.theme"
 * names the theme folder of a host other than the device (as "launcher.server" does for the
 * servers); unset, the device's own folder stays.
 */
public final class FreeStyleFiles {
    public static final String THEME_PATH = "/data/system/theme";

    private FreeStyleFiles() {
    }

    public static File getRoot() {
        return new File(System.getProperty("launcher.theme", THEME_PATH), "freestyle");
    }

    public static File getConfigFile() {
        return new File(getRoot(), "description.xml");
    }
}
