/*
 * Caches the colours and drawable ids used by the drawer's setting button, navigator, search bar,
 * search results and scroll bar, all chosen by whether the wallpaper is light. The single enum
 * instance fills them on first use and again whenever setupFromSettingMode is called; the getters
 * only return the cached values. updateSearchResultForHideApps swaps three search-result values to
 * a fixed set. resumeSearchResultFromHideApps sets those same three back, choosing by
 * DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode().
 */
package com.miui.home.settings.background;

import android.content.Context;
import android.content.res.ColorStateList;

import android.support.v4.content.ContextCompat;
import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;

public enum DrawerColorProvider {
    /**
     * The single instance. The constructor runs on first use of the enum and reads from the
     * application instance.
     */
    sInstance;

    /**
     * All int fields hold resolved colour values, except those whose names end in Id or ResId,
     * which hold drawable resource ids.
     */
    private int settingBtnPatternColor;
    private int navigatorNormalColor;
    private int navigatorSelectedColor;

    private int searchCateTextColor;
    private int textSecondaryColor;
    private int searchContactNameColor;
    private int searchResultDividerColor;
    private int searchResultDividerTextColor;
    private int searchResultContactMessageId;
    private int searchResultContactCallId;
    private int searchResultContactHeadId;
    private int searchTextColor;
    private int searchHintColor;
    private int searchBarBackgroundResId;
    private int searchBarDividerColor;
    private int searchResultNoneDrawableResId;

    private int scrollBarNormalTextColor;

    /**
     * Picked from all_apps_text_light_bg or all_apps_text_dark_bg according to wallpaper
     * brightness.
     */
    private ColorStateList iconColorStateList;


    /**
     * Runs once, so the cached values reflect the wallpaper at first use until
     * setupFromSettingMode is called again.
     */
    DrawerColorProvider() {
        setupFromSettingMode(MainApplication.getInstance());
    }

    /**
     * Recomputes every field from wallpaper brightness alone; neither the night mode nor the
     * transparency level is consulted. Any earlier hide-apps override of the three search fields
     * is lost.
     */
    public void setupFromSettingMode(Context context) {
        // A light wallpaper gets black-based colours and dark contact icons; otherwise white-based
        // ones are used. The no-result drawable is search_none_white in both branches.
        if (ThemeUtils.isLightWallpaper()) {
            settingBtnPatternColor = ContextCompat.getColor(context, R.color.alpha70black);
            navigatorNormalColor = ContextCompat.getColor(context, R.color.alpha30black);
            navigatorSelectedColor = ContextCompat.getColor(context, R.color.alpha70black);

            searchCateTextColor = ContextCompat.getColor(context, R.color.black);
            textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60black);
            searchContactNameColor = ContextCompat.getColor(context, R.color.alpha90black);
            searchResultDividerColor = ContextCompat.getColor(context, R.color.alpha10black);
            searchResultDividerTextColor = ContextCompat.getColor(context, R.color.alpha40black);
            searchResultNoneDrawableResId = R.drawable.search_none_white;
            searchResultContactMessageId = R.drawable.contact_send_message_dark;
            searchResultContactCallId = R.drawable.contact_phone_call_dark;
            searchResultContactHeadId = R.drawable.contact_default_head_white;
            searchTextColor = ContextCompat.getColor(context, R.color.black);
            searchHintColor = ContextCompat.getColor(context, R.color.alpha40black);
            searchBarBackgroundResId = R.drawable.bg_search_icon_background_light;
            searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha10black);

            // Scroll bar text is opaque black on light wallpapers but translucent_white_40 on dark
            // ones.
            scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.black);
            iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text_light_bg);
        } else {
            settingBtnPatternColor = ContextCompat.getColor(context, R.color.alpha90white);
            navigatorNormalColor = ContextCompat.getColor(context, R.color.alpha60white);
            navigatorSelectedColor = ContextCompat.getColor(context, R.color.alpha90white);

            searchCateTextColor = ContextCompat.getColor(context, R.color.white);
            textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60white);
            searchContactNameColor = ContextCompat.getColor(context, R.color.alpha90white);
            searchResultDividerColor = ContextCompat.getColor(context, R.color.alpha20white);
            searchResultDividerTextColor = ContextCompat.getColor(context, R.color.alpha40white);
            searchResultNoneDrawableResId = R.drawable.search_none_white;
            searchResultContactMessageId = R.drawable.contact_send_message_white;
            searchResultContactCallId = R.drawable.contact_phone_call_white;
            searchResultContactHeadId = R.drawable.contact_default_head_dark;
            searchTextColor = ContextCompat.getColor(context, R.color.white);
            searchHintColor = ContextCompat.getColor(context, R.color.alpha60white);
            searchBarBackgroundResId = R.drawable.bg_search_icon_background_black;
            searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha20white);

            scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.translucent_white_40);

            iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text_dark_bg);
        }
    }

    /**
     * Overrides only the category text colour, the secondary text colour and the no-result
     * drawable. The other fields keep their wallpaper-based values until setup runs again.
     */
    public void updateSearchResultForHideApps(Context context) {
        // icon_title_text_dark and alpha40black are used whatever the wallpaper's brightness.
        searchCateTextColor = ContextCompat.getColor(context, R.color.icon_title_text_dark);
        textSecondaryColor = ContextCompat.getColor(context, R.color.alpha40black);
        searchResultNoneDrawableResId = R.drawable.search_none;
    }

    /**
     * Restores the wallpaper-based values only when
     * DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() holds. Otherwise it sets the same
     * values as updateSearchResultForHideApps.
     */
    public void resumeSearchResultFromHideApps(Context context) {
        if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode()) {
            // These are the same three values setupFromSettingMode would pick for this wallpaper.
            if (ThemeUtils.isLightWallpaper()) {
                searchCateTextColor = ContextCompat.getColor(context, R.color.black);
                textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60black);
                searchResultNoneDrawableResId = R.drawable.search_none_white;
            } else {
                searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60white);
                searchResultNoneDrawableResId = R.drawable.search_none_white;
            }
        } else {
            searchCateTextColor = ContextCompat.getColor(context, R.color.icon_title_text_dark);
            textSecondaryColor = ContextCompat.getColor(context, R.color.alpha40black);
            searchResultNoneDrawableResId = R.drawable.search_none;
        }
    }

    /**
     * Each getter returns the value as last set; none of them recomputes from the wallpaper.
     */
    public int getSettingBtnPatternColor() {
        return settingBtnPatternColor;
    }

    public int getNavigatorNormalColor() {
        return navigatorNormalColor;
    }

    public int getNavigatorSelectedColor() {
        return navigatorSelectedColor;
    }

    /**
     * Can differ from the wallpaper-based value while the hide-apps override is in place.
     */
    public int getSearchCateTextColor() {
        return searchCateTextColor;
    }

    /**
     * Also overwritten by the hide-apps pair of methods.
     */
    public int getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public int getSearchContactNameColor() {
        return searchContactNameColor;
    }

    public int getSearchResultDividerColor() {
        return searchResultDividerColor;
    }

    public int getSearchResultDividerTextColor() {
        return searchResultDividerTextColor;
    }

    /**
     * A drawable resource id, not a colour.
     */
    public int getSearchResultContactMessageId() {
        return searchResultContactMessageId;
    }

    public int getSearchResultContactCallId() {
        return searchResultContactCallId;
    }

    public int getSearchResultContactHeadId() {
        return searchResultContactHeadId;
    }

    public int getSearchTextColor() {
        return searchTextColor;
    }

    public int getSearchHintColor() {
        return searchHintColor;
    }

    /**
     * A drawable resource id. DrawerBackgroundHelper.getSearchBarBackgroundRes() makes a
     * level-aware choice instead.
     */
    public int getSearchBarBackgroundResId() {
        return searchBarBackgroundResId;
    }

    public int getSearchBarDividerColor() {
        return searchBarDividerColor;
    }

    /**
     * Also overwritten by the hide-apps pair of methods.
     */
    public int getSearchResultNoneDrawableResId() {
        return searchResultNoneDrawableResId;
    }

    public int getScrollBarNormalTextColor() {
        return scrollBarNormalTextColor;
    }

    /**
     * Replaced, not changed in place, by setupFromSettingMode.
     */
    public ColorStateList getIconColorStateList() {
        return iconColorStateList;
    }

}
