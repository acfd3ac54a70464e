/*
 * A view switcher whose children must be TypefaceIconView instances, used to change an icon glyph
 * with the switcher's transition. setPattern loads an integer resource into the hidden view and
 * then shows that view, while setCurrentPattern changes the visible view in place. It reports
 * itself to accessibility as a TextSwitcher.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.miui.home.launcher.util.typeface.TypefaceIconView;

public class TypefaceIconSwitcher extends ViewSwitcher {

    public TypefaceIconSwitcher(Context context) {
        super(context);
    }

    public TypefaceIconSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Rejecting other child types keeps the casts in setPattern and setCurrentPattern valid.
        if (!(child instanceof TypefaceIconView))
            throw new IllegalArgumentException("TextSwitcher children must be instances of TypefaceIconView");

        super.addView(child, index, params);
    }

    public void setPattern(int patternId) {
        TypefaceIconView next = (TypefaceIconView) getNextView();
        try {
            next.setPattern(getResources().getInteger(patternId));
        } catch (Resources.NotFoundException e) {
            // A missing resource gives the next view empty text, and the switch still happens.
            next.setText("");
        }
        showNext();
    }

    public void setCurrentPattern(int patternId) {
        ((TypefaceIconView)getCurrentView()).setPattern(getResources().getInteger(patternId));
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return TextSwitcher.class.getName();
    }
}
