package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs;

/**
 * One tab title of a CommonNavigator. While the pager scrolls, the title being left and the one
 * being entered get the scroll fraction; at rest one title is selected and the others deselected.
 */
public interface IPagerTitleView {
    void onSelected();

    void onDeselected();

    void onTransition(float selectedFraction);
}
