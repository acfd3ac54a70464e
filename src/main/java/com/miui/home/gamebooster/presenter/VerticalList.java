/*
 * Lists a card's games one per line. newGames creates the column and keeps it in a field, and
 * bindGames fills it, so newGames must run first. Each line holds a 48 dp square icon with the
 * game's name beside it, and gets its icon image and click handling through BannerCardHelper.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GameListVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;
import com.miui.home.gamebooster.bean.GameListItem;

/**
 * Card type 2: the card's title over its games, one game a line with the icon beside the name.
 */
public final class VerticalList extends BaseCard {

    public VerticalList() {
        super(R.layout.gbg_card_game_list_vertical, Holder.class);
    }

    public static class Holder extends GameListVH {
        private LinearLayout games;

        @Override
        protected View newGames(Context context) {
            games = newColumn(context);
            return games;
        }

        @Override
        protected void bindGames(Context context, BannerCardBean card) {
            // If bindGames runs again for the same column, this clear stops the previous card's
            // rows from staying above the new ones.
            games.removeAllViews();
            for (GameListItem item : card.getGameList()) {
                LinearLayout line = newRow(context);
                line.setGravity(Gravity.CENTER_VERTICAL);
                // 6 dp above and below each line keeps consecutive games apart.
                line.setPadding(0, dp(context, 6), 0, dp(context, 6));
                int size = dp(context, 48);
                ImageView icon = newImage(context, size, size);
                line.addView(icon);
                TextView name = newTitle(context);
                name.setPadding(dp(context, 12), 0, 0, 0);
                name.setText(item.getName());
                line.addView(name);
                games.addView(line);
                // Icon and click are set per line, so tapping a line acts on that line's game,
                // with the card passed along.
                BannerCardHelper.loadImage(context, item.getIcon(), icon);
                BannerCardHelper.setClickListener(context, card, item, line);
            }
        }
    }
}
