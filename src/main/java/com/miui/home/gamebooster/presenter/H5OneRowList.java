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
 * Card type 8: the card's title over one row of web games sharing the width. Lists of 5 or more
 * games take the two-row or torrent card instead.
 */
public final class H5OneRowList extends BaseCard {

    public H5OneRowList() {
        super(R.layout.gbg_card_h5_1row_list);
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
            ((LinearLayout) view).addView(title);
            ((LinearLayout) view).addView(games);
        }

        void bind(Context context, BannerCardBean card) {
            bindTitle(context, card, title);
            fillRow(context, card, card.getGameList(), games, true);
        }
    }
}
