package com.miui.home.launcher.upsidescene.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of a scene: its size in pixels and the sprites placed on it, back to front.
 */
public final class ScreenData {
    public int width;
    public int height;
    public final List<SpriteData> sprites = new ArrayList<>();

    ScreenData copy() {
        ScreenData copy = new ScreenData();
        copy.width = width;
        copy.height = height;
        for (SpriteData sprite : sprites) {
            copy.sprites.add(sprite.copy());
        }
        return copy;
    }
}
