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
import com.miui.home.gamebooster.bean.GameListItem;

import java.util.List;

/**
 * Card type 10: the card's title over two rows of web games that scroll sideways together; the
 * first row holds the first half of the games.
 */
public final class H5TwoRowList extends BaseCard {

    public H5TwoRowList() {
        super(R.layout.gbg_card_h5_2row_list);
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
        private LinearLayout firstRow;
        private LinearLayout secondRow;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            Context context = view.getContext();
            title = newTitle(context);
            firstRow = newRow(context);
            secondRow = newRow(context);
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            rows.addView(firstRow);
            rows.addView(secondRow);
            HorizontalScrollView scroller = new HorizontalScrollView(context);
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(rows);
            ((LinearLayout) view).addView(title);
            ((LinearLayout) view).addView(scroller);
        }

        void bind(Context context, BannerCardBean card) {
            bindTitle(context, card, title);
            List<GameListItem> gameList = card.getGameList();
            int half = (gameList.size() + 1) / 2;
            fillRow(context, card, gameList.subList(0, half), firstRow, false);
            fillRow(context, card, gameList.subList(half, gameList.size()), secondRow, false);
        }
    }
}
