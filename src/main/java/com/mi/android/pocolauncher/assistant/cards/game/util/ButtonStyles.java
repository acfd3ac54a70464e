package com.mi.android.pocolauncher.assistant.cards.game.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.mi.android.pocolauncher.assistant.R;

/**
 * Backgrounds of the game list's buttons.
 */
public final class ButtonStyles {

    private ButtonStyles() {
    }

    /**
     * A filled rectangle with corners of radius pixels, in the assistant's button colour.
     */
    public static Drawable createRoundedBackground(Context context, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(ContextCompat.getColor(context, R.color.ms_security_center_button_color));
        return drawable;
    }
}
