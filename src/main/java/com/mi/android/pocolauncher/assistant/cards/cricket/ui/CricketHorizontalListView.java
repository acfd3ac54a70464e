/*
 * A LinearLayout that always lays out its children in one row.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal row that holds the cricket card's match list.
 */
public class CricketHorizontalListView extends LinearLayout {

    public CricketHorizontalListView(Context context) {
        // Delegates so that creation from code and from XML both set the horizontal orientation.
        this(context, null);
    }

    public CricketHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
