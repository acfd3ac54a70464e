package com.miui.home.launcher.gadget;

import android.content.Context;

import java.io.File;

/**
 * Gadgets whose look comes from a theme file, the dual clocks (size 6 = 2x4, size 8 = 3x4): where
 * their files live, and the step that prepares those places after an app upgrade.
 */
public final class ConfigableGadget {
    private static final int[] SIZES = {6, 8};

    private ConfigableGadget() {
    }

    /** The files of one theme-file gadget size. */
    public static final class Config {
        private final int size;

        public Config(int size) {
            this.size = size;
        }

        /** "clock_2x4" for size 6, "clock_3x4" for size 8. */
        public String getName() {
            return size == 8 ? "clock_3x4" : "clock_2x4";
        }

        /** Earlier copies of the theme file are kept here, named with getFilePrefix. */
        public String getConfigDir(Context context) {
            return new File(context.getFilesDir(), "gadget/" + getName()).getPath();
        }

        public String getFilePrefix() {
            return "dual_" + getName() + "_";
        }

        /** The theme file the gadget is drawn from. */
        public String getThemeFilePath() {
            return "/data/system/theme/" + getName();
        }
    }

    /** Runs once after an app upgrade. */
    public static final class Upgrader {
        private Upgrader() {
        }

        /** Makes sure each gadget size has its config directory, which older versions lacked. */
        public static void upgrade(Context context) {
            for (int size : SIZES) {
                File dir = new File(new Config(size).getConfigDir(context));
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
            }
        }
    }
}
