package com.miui.home.gamebooster.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.home.gamebooster.presenter.BannerCardHelper;
import com.miui.home.gamebooster.view.RoundedImageView;

import java.util.List;

/**
 * Holder of one card view, kept in the view's tag. The card layouts are plain vertical
 * LinearLayouts; a card type's holder adds its views to it in custom, once per view.
 */
public class GlobalCardVH {
    private static final int GAME_ICON_SIZE_DP = 56;

    public View itemView;

    /**
     * Cards are spaced apart; the first card also keeps a gap to the top of the list and the last
     * one to its bottom.
     */
    public void custom(View view, boolean isFirst, boolean isLast) {
        itemView = view;
        int gap = dp(view.getContext(), 8);
        int side = dp(view.getContext(), 16);
        view.setPadding(side, isFirst ? gap * 2 : gap, side, isLast ? gap * 2 : gap);
    }

    /**
     * Binds a card into the views added in custom; this holder adds none, so binds nothing.
     */
    public void bind(Context context, BannerCardBean card) {
    }

    protected static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    protected static TextView newTitle(Context context) {
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(ContextCompat.getColor(context, R.color.alpha90black));
        title.setPadding(0, dp(context, 4), 0, dp(context, 8));
        return title;
    }

    protected static RoundedImageView newImage(Context context, int width, int height) {
        RoundedImageView image = new RoundedImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return image;
    }

    protected static LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    protected static LinearLayout newColumn(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /**
     * The content in a sideways scroller that shows no scroll bar.
     */
    protected static HorizontalScrollView newScroller(Context context, View content) {
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.addView(content);
        return scroller;
    }

    /**
     * A game as an icon over its name.
     */
    protected static View newGameView(Context context) {
        LinearLayout game = newColumn(context);
        game.setGravity(Gravity.CENTER_HORIZONTAL);
        game.setPadding(dp(context, 4), dp(context, 4), dp(context, 4), dp(context, 4));
        int size = dp(context, GAME_ICON_SIZE_DP);
        game.addView(newImage(context, size, size));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(ContextCompat.getColor(context, R.color.alpha60black));
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setLayoutParams(new LinearLayout.LayoutParams(size + dp(context, 16), ViewGroup.LayoutParams.WRAP_CONTENT));
        game.addView(name);
        return game;
    }

    protected static void bindGame(Context context, BannerCardBean card, GameListItem item, View gameView) {
        ViewGroup game = (ViewGroup) gameView;
        BannerCardHelper.loadImage(context, item.getIcon(), (ImageView) game.getChildAt(0));
        ((TextView) game.getChildAt(1)).setText(item.getName());
        BannerCardHelper.setClickListener(context, card, item, gameView);
    }

    /**
     * Replaces the row's games with the given ones. With equalWidth the games share the row's
     * width; otherwise each takes its own width.
     */
    protected static void fillRow(Context context, BannerCardBean card, List<GameListItem> games, LinearLayout row, boolean equalWidth) {
        row.removeAllViews();
        for (GameListItem item : games) {
            View game = newGameView(context);
            if (equalWidth) {
                row.addView(game, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else {
                row.addView(game);
            }
            bindGame(context, card, item, game);
        }
    }

    protected static void bindTitle(Context context, BannerCardBean card, TextView title) {
        title.setText(card.getTitle());
        title.setVisibility(TextUtils.isEmpty(card.getTitle()) ? View.GONE : View.VISIBLE);
        BannerCardHelper.setClickListener(context, card, null, title);
    }

    /**
     * Loads the card's picture; a click anywhere on the card opens the card.
     */
    protected void bindPicture(Context context, BannerCardBean card, ImageView image) {
        BannerCardHelper.loadImage(context, card.getImage(), image);
        BannerCardHelper.setClickListener(context, card, null, itemView);
    }
}
