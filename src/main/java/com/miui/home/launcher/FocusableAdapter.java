package com.miui.home.launcher;

import android.graphics.Rect;

/**
 * What FocusItemDecoration asks of a drawer list adapter: the spacing around the item at a
 * position, and whether focus highlighting is on.
 */
public interface FocusableAdapter {
    void getItemOffsets(int position, Rect outRect);

    default boolean isEnabled() {
        return true;
    }
}
