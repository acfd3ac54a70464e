package com.miui.home.launcher.transition;

import android.view.View;

/**
 * Page transition effects of the home screen pager. A type is stored as the "transformation type"
 * preference; each effect moves a screen by its offset from the middle of the pager, -1 one page to
 * the left, 0 centred, 1 one page to the right. Types outside the list (the thumbnail strips use
 * 10) leave the screens untransformed.
 */
public final class TransitionEffects {
    public static final int TYPE_CLASSIC = 0;
    public static final int TYPE_CUBE = 1;
    public static final int TYPE_ROTATE = 2;
    public static final int TYPE_STACK = 3;
    public static final int TYPE_FADE = 4;
    public static final int TYPE_ZOOM = 5;
    private static final String[] NAMES = {"classic", "cube", "rotate", "stack", "fade", "zoom"};

    private TransitionEffects() {
    }

    public static String getName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "none";
    }

    /** The type for an effect index handed out by remote config; an unknown index is classic. */
    public static int toTransformationType(int remoteEffect) {
        return remoteEffect >= 0 && remoteEffect < NAMES.length ? remoteEffect : TYPE_CLASSIC;
    }

    public static void apply(View screen, int type, float offset) {
        reset(screen);
        if (offset == 0f || Math.abs(offset) >= 1f) {
            return;
        }
        float width = screen.getWidth();
        float height = screen.getHeight();
        switch (type) {
            case TYPE_CUBE:
                screen.setPivotX(offset < 0 ? width : 0);
                screen.setPivotY(height / 2);
                screen.setRotationY(90f * offset);
                break;
            case TYPE_ROTATE:
                screen.setPivotX(width / 2);
                screen.setPivotY(height);
                screen.setRotation(-20f * offset);
                break;
            case TYPE_STACK:
                // The screen coming in from the right grows out of the back, in place.
                if (offset > 0) {
                    float scale = 1f - 0.2f * offset;
                    screen.setTranslationX(-offset * width);
                    screen.setScaleX(scale);
                    screen.setScaleY(scale);
                    screen.setAlpha(1f - offset);
                }
                break;
            case TYPE_FADE:
                screen.setAlpha(1f - Math.abs(offset));
                break;
            case TYPE_ZOOM:
                float scale = 1f - 0.3f * Math.abs(offset);
                screen.setScaleX(scale);
                screen.setScaleY(scale);
                break;
            default:
                break;
        }
    }

    public static void reset(View screen) {
        screen.setTranslationX(0f);
        screen.setRotation(0f);
        screen.setRotationY(0f);
        screen.setScaleX(1f);
        screen.setScaleY(1f);
        screen.setAlpha(1f);
    }
}
