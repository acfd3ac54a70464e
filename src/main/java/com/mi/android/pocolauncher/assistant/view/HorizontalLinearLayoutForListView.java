package com.mi.android.pocolauncher.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;

/**
 * LinearLayoutForListView that lays its item views side by side once initLayout has run.
 */
public class HorizontalLinearLayoutForListView extends LinearLayoutForListView {

    public HorizontalLinearLayoutForListView(Context context) {
        super(context);
    }

    public HorizontalLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
    }
}
