/*
 * Binds the GameInfo items of a regular group grid. Each cell gets the title, a random player
 * count and a rounded icon loaded by Glide. Because every position is its own view type, the
 * recycled-view pool never gives a holder made for one position to another. Both create paths go
 * to onCreateDefViewHolder, which inflates the layout passed to the constructor.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.game.gamedata.GameInfo;

import java.util.Random;

/**
 * Grid of games for a regular group. getItemViewType returns the position, so no two
 * positions share a type value.
 */
public final class GameGridAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    private Context context;
    private Random random;
    private int iconRadius;

    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final void convert(BaseViewHolder holder, GameInfo o) {
        GameInfo info = o;
        ImageView iconView = holder.itemView.findViewById(R.id.game_icon);
        holder.setText(R.id.game_title, info.getName());
        // Shown player count is a random number between 10000 and 24999
        int amount = this.random.nextInt(15000) + 10000;
        // A new number is drawn on every bind, so a rebound cell can show a different count. The
        // quantity passed selects the plural form and also fills the placeholder.
        holder.setText(R.id.game_played_time, String.valueOf(this.mContext.getResources().getQuantityString(R.plurals.ms_number_of_people, amount, amount)));
        // The same holder drawable serves as placeholder and error image; corners are rounded by
        // iconRadius pixels.
        Glide.with(this.mContext)
                .load(info.getGameIconUrl())
                .apply(new RequestOptions().error(R.drawable.ms_game_item_holder).placeholder(R.drawable.ms_game_item_holder).transform(new RoundedCorners(this.iconRadius)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(iconView);
    }

    public GameGridAdapter(Context context) {
        super(context, R.layout.ms_game_group_item);
        this.random = new Random();
        this.context = context;
        // getDimension returns pixels as a float; the cast truncates.
        this.iconRadius = (int) context.getResources().getDimension(R.dimen.ms_game_item_icon_radius);
    }

    @Override
    public final BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int paramInt) {
        // Routed straight to onCreateDefViewHolder, so every view type gets the layout given in
        // the constructor.
        return super.onCreateDefViewHolder(parent, paramInt);
    }
}
