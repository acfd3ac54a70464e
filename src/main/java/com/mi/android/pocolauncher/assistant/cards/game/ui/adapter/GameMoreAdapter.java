/*
 * Vertical list for the catch-all group. Each row shows the name, a random player count, a rounded
 * icon and a play button with a rounded background. Tapping play passes the game to the click
 * listener with source Integer.MAX_VALUE, the catch-all group's type. As in GameGridAdapter, every
 * position is its own view type.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mi.android.globallauncher.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.util.ButtonStyles;
import com.mi.game.gamedata.GameInfo;

import java.util.Random;

public final class GameMoreAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    Context context;
    private int iconRadius;
    private int buttonCornerRadius;

    Random random;
    private GameGroupAdapter.OnGameItemClickListener clickListener;

    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final void convert(BaseViewHolder holder, GameInfo o) {
        GameInfo info = o;
        ImageView iconView = holder.itemView.findViewById(R.id.img_icon);
        holder.setText(R.id.txt_title, info.getName());
        // Shown player count is a random number between 10000 and 24999
        int amount = this.random.nextInt(15000) + 10000;
        // As in the grid, a new count is drawn on every bind.
        holder.setText(R.id.txt_des, String.valueOf(this.mContext.getResources().getQuantityString(R.plurals.ms_number_of_people, amount, amount)));
        Glide.with(this.mContext)
                .load(info.getGameIconUrl())
                .apply(new RequestOptions().error(R.drawable.ms_game_item_holder).placeholder(R.drawable.ms_game_item_holder).transform(new RoundedCorners(this.iconRadius)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(iconView);

        View button = holder.itemView.findViewById(R.id.btn_play);
        // A new background drawable is built on every bind, using the 15 dp radius converted to
        // pixels in the constructor.
        button.setBackground(ButtonStyles.createRoundedBackground(this.context, this.buttonCornerRadius));
        // Replaced on each bind and capturing the current info, so the button always launches the
        // game now shown in the row.
        button.setOnClickListener(view -> onPlayClicked(info, view));
    }

    public GameMoreAdapter(Context context, GameGroupAdapter.OnGameItemClickListener clickListener) {
        super(context, R.layout.ms_item_game_group_more);
        this.random = new Random();
        this.context = context;
        this.iconRadius = (int) context.getResources().getDimension(R.dimen.ms_game_item_icon_radius);
        // dpToPx returns whole pixels, which become the button's corner radius.
        this.buttonCornerRadius = DisplayUtils.dpToPx(context, 15.0f);
        this.clickListener = clickListener;
    }

    @Override
    public final BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateDefViewHolder(parent, viewType);
    }

    private void onPlayClicked(GameInfo info, View view) {
        if (this.clickListener != null) {
            // Always reports Integer.MAX_VALUE, whatever the row.
            this.clickListener.onGameItemClicked(info, Integer.MAX_VALUE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int paramInt) {
        // Routed straight to onCreateDefViewHolder, as in GameGridAdapter.
        return super.onCreateDefViewHolder(parent, paramInt);
    }
}
