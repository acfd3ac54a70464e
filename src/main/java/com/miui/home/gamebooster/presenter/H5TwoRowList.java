/*
 * Makes two rows once, inside one sideways scroller. On each bind it splits the game list in two
 * and refills both rows, with each game at its own width.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GameListVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;
import com.miui.home.gamebooster.bean.GameListItem;

import java.util.List;

/**
 * Card type 10: the card's title over two rows of web games that scroll sideways together; the
 * first row holds the first half of the games.
 */
public final class H5TwoRowList extends BaseCard {

    public H5TwoRowList() {
        super(R.layout.gbg_card_h5_2row_list, Holder.class);
    }

    public static class Holder extends GameListVH {
        private LinearLayout firstRow;
        private LinearLayout secondRow;

        @Override
        protected View newGames(Context context) {
            firstRow = newRow(context);
            secondRow = newRow(context);
            // Wrapping both rows in one column gives the scroller the single child it can hold.
            LinearLayout rows = newColumn(context);
            rows.addView(firstRow);
            rows.addView(secondRow);
            return newScroller(context, rows);
        }

        @Override
        protected void bindGames(Context context, BannerCardBean card) {
            List<GameListItem> gameList = card.getGameList();
            // Rounding up puts an odd game in the first row: 7 games give half = 4, so the rows
            // hold 4 and 3. With 0 games, half is 0 and both rows end up empty.
            int half = (gameList.size() + 1) / 2;
            // Games keep their own width, so a long list grows past the screen and is reached by
            // scrolling.
            fillRow(context, card, gameList.subList(0, half), firstRow, false);
            fillRow(context, card, gameList.subList(half, gameList.size()), secondRow, false);
        }
    }
}
