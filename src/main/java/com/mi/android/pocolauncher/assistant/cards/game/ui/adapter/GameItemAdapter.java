/*
 * Card-row adapter over GameListItem2, using each item's type tag as its view type. convert draws
 * a game (name and Glide icon), the add row (fixed title and add drawable) or a loading
 * placeholder (grey rounded shapes behind the icon and title). addPlaceholders appends four
 * loading rows. titleColor holds a color resource id, and -1 keeps the layout's color.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mi.android.globallauncher.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameListItem2;

import java.util.ArrayList;
import java.util.List;

public final class GameItemAdapter extends BaseQuickAdapter<GameListItem2, BaseViewHolder> {

    private int iconRadius;
    /**
     * Sentinel for no override; titleColor is compared against it before resolving the color
     * resource.
     */
    private final int noColor = -1;
    public int titleColor;

    @Override
    public final int getItemViewType(int i) {
        return this.getItem(i).type;
    }

    public GameItemAdapter(Context context, int resId) {
        super(context, resId);
        this.iconRadius = (int) context.getResources().getDimension(R.dimen.ms_game_item_icon_radius);
        this.titleColor = noColor;
    }

    public final void addPlaceholders() {

        List<GameListItem2> list = new ArrayList<GameListItem2>();

        for (int i = 0; i < 4; i++) {
            list.add(new GameListItem2(GameListItem2.TYPE_LOADING));
        }
        // Appended after any existing rows, not in place of them.
        this.addData(list);
    }

    @Override
    public final void convert(BaseViewHolder viewHolder, GameListItem2 item) {
        GradientDrawable drawable;
        // Reads the row again by adapter position instead of using the item parameter.
        GameListItem2 listItem = this.getItem(viewHolder.getAdapterPosition());
        ImageView iconView = viewHolder.itemView.findViewById(R.id.game_icon);
        TextView titleView = viewHolder.itemView.findViewById(R.id.game_title);
        // Loading rows set a title background; it is reset here on every bind.
        titleView.setBackground(null);
        if (titleColor != noColor) {
            titleView.setTextColor(this.mContext.getResources().getColor(titleColor));
        }

        if (listItem.type == GameListItem2.TYPE_GAME) {
            viewHolder.setText(R.id.game_title, listItem.gameInfo.getName());
            Glide.with(this.mContext).load(listItem.gameInfo.getGameIconUrl())
                    .apply(new RequestOptions().transform(new RoundedCorners(iconRadius)).error(R.drawable.ms_game_item_holder).placeholder(R.drawable.ms_game_item_holder))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(iconView);
        } else if (listItem.type == GameListItem2.TYPE_ADD) {
            viewHolder.setText(R.id.game_title, this.mContext.getString(R.string.ms_other));
            Drawable addIcon = viewHolder.itemView.getResources().getDrawable(R.drawable.ms_launch_add, null);
            RequestManager requestBuilder = Glide.with(this.mContext);
            RequestOptions options = new RequestOptions().transform(new RoundedCorners(iconRadius)).error(R.color.ms_game_item_loading);
            // Sets default options on the RequestManager returned for mContext, so they apply to
            // this load and to later loads started through that manager.
            requestBuilder.applyDefaultRequestOptions(options);

            requestBuilder.load(addIcon).into(iconView);
        } else if (listItem.type == GameListItem2.TYPE_LOADING) {
            drawable = new GradientDrawable();
            // 12 dp rounding for the icon block and 1 dp for the title bar. The SRC color filter
            // paints each shape entirely in the loading color.
            drawable.setCornerRadius((float) DisplayUtils.dpToPx(this.mContext, 12.0F));
            drawable.setColorFilter(this.mContext.getResources().getColor(R.color.ms_game_item_loading), PorterDuff.Mode.SRC);
            iconView.setBackground(drawable);

            drawable = new GradientDrawable();
            drawable.setCornerRadius((float) DisplayUtils.dpToPx(this.mContext, 1.0F));
            drawable.setColorFilter(this.mContext.getResources().getColor(R.color.ms_game_item_loading), PorterDuff.Mode.SRC);
            titleView.setBackground(drawable);
        }

    }
}
