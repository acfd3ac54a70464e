package com.miui.home.gamebooster.bean;

import android.content.Context;
import android.view.View;

import com.miui.home.gamebooster.adapter.BaseModel;
import com.miui.home.gamebooster.presenter.BannerCardPresenter;
import com.miui.home.gamebooster.presenter.CardListCallback;

/**
 * List row of one card; the card's type chooses the renderer that gives the layout and binds it.
 */
public class CardItem extends BaseModel {
    public BannerCardBean bean;
    private BaseCard cardUpdate;

    public CardItem(BannerCardBean bean) {
        this.bean = bean;
        this.cardUpdate = BannerCardPresenter.getCardType(bean, bean.type);
    }

    public BaseCard getCardUpdate() {
        return cardUpdate;
    }

    @Override
    public int getLayoutId() {
        return cardUpdate.getLayoutId();
    }

    @Override
    public void bindView(int position, View view, Context context, CardListCallback callback) {
        cardUpdate.bindView(position, view, context, bean);
    }
}
