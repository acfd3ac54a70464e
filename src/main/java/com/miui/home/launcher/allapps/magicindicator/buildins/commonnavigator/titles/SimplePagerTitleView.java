/*
 * Holds a normal and a selected text colour and sets the text colour from the navigator's
 * callbacks: one colour or the other once selection settles, a per-channel ARGB blend while the
 * pager scrolls.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A text tab title in the normal colour, or the selected colour, blending between the two while
 * the pager moves.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
    }

    public SimplePagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Applied at once so an unselected title shows it before any callback; the selected colour
        // only takes effect through the callbacks.
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected() {
        setTextColor(this.selectedColor);
    }

    @Override
    public void onDeselected() {
        setTextColor(this.normalColor);
    }

    @Override
    public void onTransition(float selectedFraction) {
        // Fraction 0 gives the normal colour, 1 the selected one, 0.5 the midpoint of each ARGB
        // channel.
        setTextColor((Integer) EVALUATOR.evaluate(selectedFraction, this.normalColor, this.selectedColor));
    }
}
