package com.miui.home.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One screen of the workspace pager: a frame around the page's CellLayout. Screens of type 2 are
 * special screens, which get no page thumbnail and leave the hotseat alone.
 */
public class CellScreen extends FrameLayout {
    private final CellLayout cellLayout;

    public CellScreen(Context context, long screenId, int screenType) {
        super(context);
        cellLayout = new CellLayout(context);
        cellLayout.setScreenId(screenId);
        cellLayout.setScreenType(screenType);
        addView(cellLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CellLayout getCellLayout() {
        return cellLayout;
    }

    public boolean isSpecialScreen() {
        return cellLayout.getScreenType() == 2;
    }
}
