package com.miui.home.gamebooster.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Card types of the game center, numbered as the layout table in BannerCardPresenter. Types 6 and
 * 7 have no layout. 10 and 11 are the layouts a long one-row H5 list switches to.
 */
public final class CardType {
    public static final int USER_GUIDE = 0;
    public static final int HORIZONTAL_LIST = 1;
    public static final int VERTICAL_LIST = 2;
    public static final int BIG_POST = 3;
    public static final int SMALL_POST = 4;
    public static final int PURE_IMAGE = 5;
    public static final int H5_ONE_ROW_LIST = 8;
    public static final int PURE_TITLE = 9;
    public static final int H5_TWO_ROW_LIST = 10;
    public static final int H5_TORRENT_LIST = 11;

    @IntDef({USER_GUIDE, HORIZONTAL_LIST, VERTICAL_LIST, BIG_POST, SMALL_POST, PURE_IMAGE, H5_ONE_ROW_LIST,
            PURE_TITLE, H5_TWO_ROW_LIST, H5_TORRENT_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private CardType() {
    }
}
