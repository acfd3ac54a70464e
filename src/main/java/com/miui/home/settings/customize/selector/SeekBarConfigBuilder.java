package com.miui.home.settings.customize.selector;

/**
 * Holds the configuration of a {@link SeekBarSelector}.
 * <ul>
 * <li>
 * Obtain it by calling {@link SeekBarSelector#getConfigBuilder()}, which
 * fills it with the selector's current settings.
 * </li>
 * </ul>
 */
public final class SeekBarConfigBuilder {
    /**
     * The selector whose settings fill these fields. It is set once by the constructor.
     */
    SeekBarSelector owner;

    int stepCount;
    int initialIndex;
    String[] labels;
    int inactiveColor;
    int activeColor;
    int textSize;
    int labelSpacing;
    int trackColor;
    int trackWidth;
    int thumbRadius;
    int thumbColor;
    boolean hasThumbShadow;
    int thumbShadowColor;
    int mode;
    int horizontalPadding;

    /**
     * Package-private, so only classes in this package can create it.
     */
    SeekBarConfigBuilder(SeekBarSelector owner) {
        this.owner = owner;
    }

}
