package com.miui.home.launcher.upsidescene.data;

/**
 * One sprite of a screen: its place and size in pixels (a size of 0 means the content's own
 * size), what it does (its type) and how it looks (its appearance).
 */
public final class SpriteData {
    public int x;
    public int y;
    public int width;
    public int height;
    public SpriteType spriteType;
    public Appearance appearance;

    public SpriteData(SpriteType spriteType, Appearance appearance) {
        this.spriteType = spriteType;
        this.appearance = appearance;
    }

    public SpriteType getType() {
        return spriteType;
    }

    public SpriteType getSpriteType() {
        return spriteType;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    SpriteData copy() {
        SpriteData copy = new SpriteData(spriteType.copy(), appearance);
        copy.x = x;
        copy.y = y;
        copy.width = width;
        copy.height = height;
        return copy;
    }
}
