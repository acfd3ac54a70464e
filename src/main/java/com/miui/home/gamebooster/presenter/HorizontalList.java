package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 1: the card's title over one row of its games that scrolls sideways.
 */
public final class HorizontalList extends BaseCard {

    public HorizontalList() {
        super(R.layout.gbg_card_horizontal_list);
    }

    @Override
    public Class<? extends GlobalCardVH> getHolderClass() {
        return Holder.class;
    }

    @Override
    public void bindView(int position, View view, Context context, BannerCardBean card) {
        if (view.getTag() instanceof Holder) {
            ((Holder) view.getTag()).bind(context, card);
        }
    }

    public static class Holder extends GlobalCardVH {
        private TextView title;
        private LinearLayout games;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            Context context = view.getContext();
            title = newTitle(context);
            games = newRow(context);
            HorizontalScrollView scroller = new HorizontalScrollView(context);
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(games);
            ((LinearLayout) view).addView(title);
            ((LinearLayout) view).addView(scroller);
        }

        void bind(Context context, BannerCardBean card) {
            bindTitle(context, card, title);
            fillRow(context, card, card.getGameList(), games, false);
        }
    }
}
