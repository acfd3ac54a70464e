package com.miui.home.gamebooster.adapter;

import android.content.Context;
import android.view.View;

import com.miui.home.gamebooster.presenter.CardListCallback;

/**
 * One row of the game center list: names the layout its view is inflated from and binds itself
 * into that view.
 */
public abstract class BaseModel {

    public abstract int getLayoutId();

    public abstract void bindView(int position, View view, Context context, CardListCallback callback);
}
