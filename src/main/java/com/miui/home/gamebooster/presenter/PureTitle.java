/*
 * Builds a card that shows only a title: custom adds one title view to the card's root and keeps
 * it, and bind later fills it from the card data, so custom must run before bind.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 9: the card's title alone.
 */
public final class PureTitle extends BaseCard {

    public PureTitle() {
        super(R.layout.gbg_pure_title, Holder.class);
    }

    public static class Holder extends GlobalCardVH {
        private TextView title;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            // The view is kept in a field because bind reaches it on each later call.
            title = newTitle(view.getContext());
            ((LinearLayout) view).addView(title);
        }

        @Override
        public void bind(Context context, BannerCardBean card) {
            bindTitle(context, card, title);
        }
    }
}
