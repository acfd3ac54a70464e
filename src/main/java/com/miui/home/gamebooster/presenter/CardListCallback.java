/*
 * Receives the filtered card list once BannerCardPresenter has loaded it.
 */
package com.miui.home.gamebooster.presenter;

import com.miui.home.gamebooster.bean.BannerCardBean;

import java.util.List;

public interface CardListCallback {
    void onCardsLoaded(List<BannerCardBean> list);
}
