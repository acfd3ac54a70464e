/*
 * Keeps one row of games inside a sideways scroller, built once in newGames. Each bind refills
 * that row with every game of the card, each at its own width.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GameListVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 1: the card's title over one row of its games that scrolls sideways.
 */
public final class HorizontalList extends BaseCard {

    public HorizontalList() {
        super(R.layout.gbg_card_horizontal_list, Holder.class);
    }

    public static class Holder extends GameListVH {
        private LinearLayout games;

        @Override
        protected View newGames(Context context) {
            games = newRow(context);
            return newScroller(context, games);
        }

        @Override
        protected void bindGames(Context context, BannerCardBean card) {
            // fillRow empties the row first, so the games of a card bound earlier to this view are
            // replaced, not added to.
            fillRow(context, card, card.getGameList(), games, false);
        }
    }
}
