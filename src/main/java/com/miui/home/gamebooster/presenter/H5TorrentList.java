package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;
import com.miui.home.gamebooster.bean.GameListItem;

import java.util.List;

/**
 * Card type 11: the card's title over all its web games, four to a row.
 */
public final class H5TorrentList extends BaseCard {

    public H5TorrentList() {
        super(R.layout.gbg_card_h5_torrent_list);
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
        private static final int COLUMNS = 4;
        private TextView title;
        private LinearLayout rows;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            Context context = view.getContext();
            title = newTitle(context);
            rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) view).addView(title);
            ((LinearLayout) view).addView(rows);
        }

        void bind(Context context, BannerCardBean card) {
            bindTitle(context, card, title);
            rows.removeAllViews();
            List<GameListItem> gameList = card.getGameList();
            for (int start = 0; start < gameList.size(); start += COLUMNS) {
                LinearLayout row = newRow(context);
                row.setWeightSum(COLUMNS);
                fillRow(context, card, gameList.subList(start, Math.min(start + COLUMNS, gameList.size())), row, true);
                rows.addView(row);
            }
        }
    }
}
