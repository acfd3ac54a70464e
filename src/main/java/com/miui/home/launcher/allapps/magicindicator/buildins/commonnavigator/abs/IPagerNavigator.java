package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs;

/**
 * What a MagicIndicator shows: it follows the pager's scroll, selection and scroll state.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
