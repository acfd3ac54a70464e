/*
 * Lays a card's games out as a column of rows that is rebuilt on each bind, cutting the game list
 * into slices of four.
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
 * Card type 11: the card's title over all its web games, four to a row.
 */
public final class H5TorrentList extends BaseCard {

    public H5TorrentList() {
        super(R.layout.gbg_card_h5_torrent_list, Holder.class);
    }

    public static class Holder extends GameListVH {
        private static final int COLUMNS = 4;
        private LinearLayout rows;

        @Override
        protected View newGames(Context context) {
            rows = newColumn(context);
            return rows;
        }

        @Override
        protected void bindGames(Context context, BannerCardBean card) {
            // Rows of a card bound earlier to this view are dropped first, so they do not stay
            // above the new ones.
            rows.removeAllViews();
            List<GameListItem> gameList = card.getGameList();
            // Slices start at 0, 4, 8 and so on. With 10 games the rows hold games 0–3, 4–7 and
            // 8–9, and min keeps the last slice inside the list.
            for (int start = 0; start < gameList.size(); start += COLUMNS) {
                LinearLayout row = newRow(context);
                // A weight sum of 4, with each game weighted 1, gives every game a quarter of the
                // width. A short last row keeps the same game width instead of stretching.
                row.setWeightSum(COLUMNS);
                fillRow(context, card, gameList.subList(start, Math.min(start + COLUMNS, gameList.size())), row, true);
                rows.addView(row);
            }
        }
    }
}
