package com.miui.home.launcher.upsidescene.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * How a sprite looks. Kind 0 is the built-in look of its type; kind 1 takes one picture per state
 * (for example "normal", "normal_pressed", "on", "off") from a DrawableSource.
 */
public class Appearance {
    public static final int KIND_DEFAULT = 0;
    public static final int KIND_DRAWABLE = 1;

    private final int kind;

    public Appearance(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Gives the picture of a state by name, or null when there is none.
     */
    public interface DrawableProvider {
        Drawable getDrawable(String name, Context context);
    }

    /**
     * Pictures read from a folder of the theme: the state "on" is the file "on.png".
     */
    public static final class DrawableSource extends Appearance {
        private final DrawableProvider provider;

        public DrawableSource(final String folder) {
            super(KIND_DRAWABLE);
            provider = (name, context) -> {
                File file = new File(folder, name + ".png");
                return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
            };
        }

        public DrawableProvider getDrawableProvider() {
            return provider;
        }
    }
}
