package com.miui.home.gamebooster.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.gamebooster.bean.BannerCardBean;

/**
 * Holder of a card that shows its title over its games; a card type's holder lays out and fills
 * the games.
 */
public abstract class GameListVH extends GlobalCardVH {
    private TextView title;

    @Override
    public void custom(View view, boolean isFirst, boolean isLast) {
        super.custom(view, isFirst, isLast);
        Context context = view.getContext();
        title = newTitle(context);
        View games = newGames(context);
        ((LinearLayout) view).addView(title);
        ((LinearLayout) view).addView(games);
    }

    /**
     * The view that holds the games, shown under the title.
     */
    protected abstract View newGames(Context context);

    @Override
    public void bind(Context context, BannerCardBean card) {
        bindTitle(context, card, title);
        bindGames(context, card);
    }

    /**
     * Replaces the shown games with the card's.
     */
    protected abstract void bindGames(Context context, BannerCardBean card);
}
