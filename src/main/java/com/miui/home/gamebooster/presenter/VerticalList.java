package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;
import com.miui.home.gamebooster.bean.GameListItem;

/**
 * Card type 2: the card's title over its games, one game a line with the icon beside the name.
 */
public final class VerticalList extends BaseCard {

    public VerticalList() {
        super(R.layout.gbg_card_game_list_vertical);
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
            games = new LinearLayout(context);
            games.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) view).addView(title);
            ((LinearLayout) view).addView(games);
        }

        void bind(Context context, BannerCardBean card) {
            bindTitle(context, card, title);
            games.removeAllViews();
            for (GameListItem item : card.getGameList()) {
                LinearLayout line = newRow(context);
                line.setGravity(Gravity.CENTER_VERTICAL);
                line.setPadding(0, dp(context, 6), 0, dp(context, 6));
                int size = dp(context, 48);
                ImageView icon = newImage(context, size, size);
                line.addView(icon);
                TextView name = newTitle(context);
                name.setPadding(dp(context, 12), 0, 0, 0);
                name.setText(item.getName());
                line.addView(name);
                games.addView(line);
                BannerCardHelper.loadImage(context, item.getIcon(), icon);
                BannerCardHelper.setClickListener(context, card, item, line);
            }
        }
    }
}
