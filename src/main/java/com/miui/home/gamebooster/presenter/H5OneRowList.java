package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GameListVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 8: the card's title over one row of web games sharing the width. Lists of 5 or more
 * games take the two-row or torrent card instead.
 */
public final class H5OneRowList extends BaseCard {

    public H5OneRowList() {
        super(R.layout.gbg_card_h5_1row_list, Holder.class);
    }

    public static class Holder extends GameListVH {
        private LinearLayout games;

        @Override
        protected View newGames(Context context) {
            games = newRow(context);
            return games;
        }

        @Override
        protected void bindGames(Context context, BannerCardBean card) {
            fillRow(context, card, card.getGameList(), games, true);
        }
    }
}
