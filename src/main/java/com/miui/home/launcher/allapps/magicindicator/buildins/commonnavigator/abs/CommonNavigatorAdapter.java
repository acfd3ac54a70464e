package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;

/**
 * Supplies the titles and the indicator of a CommonNavigator. Changes are announced through
 * dataSetObservable, upon which the navigator rebuilds its tabs.
 */
public abstract class CommonNavigatorAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /** Margins (left, top, right, bottom) around each title. */
    public int[] getTitleMargins() {
        return new int[]{0, 0, 0, 0};
    }
}
