/*
 * Adds a red dot to the widget frame at the end of the row, drawn in code. A boolean flag decides
 * whether the dot is drawn. setTipsVisible asks the list to rebind, and onBindView then redraws
 * the frame from the flag.
 */
package com.mi.android.globallauncher.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Preference that can show a small red dot at its end, to point the user at something new.
 */
public class PreferenceWithTips extends Preference {
    private boolean tipsVisible;

    public PreferenceWithTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceWithTips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a real change calls notifyChanged, so setting the same value again triggers no rebind.
     */
    public final void setTipsVisible(boolean visible) {
        if (tipsVisible != visible) {
            tipsVisible = visible;
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Without this frame in the row's layout, no dot is shown.
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        if (widgetFrame == null) {
            return;
        }
        // The frame is rebuilt on every bind, since list rows are recycled between preferences.
        widgetFrame.removeAllViews();
        if (tipsVisible) {
            // The size is 8dp rounded to the nearest pixel. For example, density 1.33 gives 10.64
            // + 0.5, which becomes 11.
            int size = (int) (8 * view.getResources().getDisplayMetrics().density + 0.5f);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            widgetFrame.addView(dotView, new ViewGroup.LayoutParams(size, size));
        }
        // GONE rather than INVISIBLE, so an empty frame takes no room in the row.
        widgetFrame.setVisibility(tipsVisible ? View.VISIBLE : View.GONE);
    }
}
