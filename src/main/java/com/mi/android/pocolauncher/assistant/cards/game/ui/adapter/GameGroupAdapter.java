/*
 * Outer list of game groups, where each row holds a title, an icon and a nested RecyclerView. bind
 * chooses the title and icon by group type, then fills the nested list. The catch-all group, type
 * Integer.MAX_VALUE, gets a vertical GameMoreAdapter; other groups get a four-column
 * GameGridAdapter. Clicks from either nested adapter reach itemClickListener as the game plus the
 * group type.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.game.gamedata.GameInfo;

import java.util.ArrayList;
import java.util.List;

public final class GameGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    public GameGroupAdapter.OnGameItemClickListener itemClickListener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder customHolder, int i) {
        GameGroupAdapter.GroupViewHolder holder = (GameGroupAdapter.GroupViewHolder) customHolder;
        int index = holder.getAdapterPosition();
        holder.bind(this.groups.get(index));
    }

    /**
     * Callers fill or replace this list directly; changes show only after they notify the adapter.
     */
    public List<GameGroup> groups = new ArrayList<>();

    public GameGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.groups.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int paramInt) {
        GameGroupAdapter.GroupViewHolder viewHolder = GameGroupAdapter.GroupViewHolder.create(parent, paramInt);
        // The listener is copied when a holder is created, so a later change to itemClickListener
        // does not reach holders that already exist.
        viewHolder.clickListener = this.itemClickListener;
        return viewHolder;
    }

    public interface OnGameItemClickListener {
        void onGameItemClicked(GameInfo info, int sourceNumber);
    }

    static final class GroupViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private RecyclerView recyclerView;
        private TextView titleView;
        private Context context;
        /**
         * Keyed by group type. A type with no entry yields 0, and setText(0) throws
         * Resources.NotFoundException, so bind expects type 1, 2 or Integer.MAX_VALUE.
         */
        private static final SparseIntArray titleResIds = new SparseIntArray();
        private static final SparseIntArray iconResIds = new SparseIntArray();

        private GroupViewHolder(View view) {
            super(view);
            this.recyclerView = view.findViewById(R.id.game_item_recycle_view);
            this.iconView = view.findViewById(R.id.img_icon);
            this.titleView = view.findViewById(R.id.txt_title);
            this.context = view.getContext();
        }

        GameGroupAdapter.OnGameItemClickListener clickListener;

        static {
            titleResIds.put(1, R.string.ms_game_hot);
            titleResIds.put(2, R.string.ms_game_new);
            titleResIds.put(Integer.MAX_VALUE, R.string.ms_game_more);

            iconResIds.put(1, R.drawable.ms_game_hot);
            iconResIds.put(2, R.drawable.ms_game_new);
            iconResIds.put(Integer.MAX_VALUE, R.drawable.ms_game_more);
        }

        /**
         * View type Integer.MAX_VALUE selects the more layout and any other value the regular one;
         * both layouts are searched for the same view ids.
         */
        public static GroupViewHolder create(ViewGroup parent, int viewType) {
            LayoutInflater inflater = null;
            boolean isMore = viewType == Integer.MAX_VALUE;
            if (!isMore) {
                inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.ms_item_game_group, parent, false);
                return new GroupViewHolder(view);
            } else {
                inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.ms_item_game_group_more, parent, false);
                return new GroupViewHolder(view);
            }
        }

        public final void bind(GameGroup group) {
            this.titleView.setText(titleResIds.get(group.getType()));
            // The icon is a drawable resource id, loaded through Glide like a URL.
            Glide.with(this.context).load(Integer.valueOf(iconResIds.get(group.getType()))).into(iconView);

            if (group.getType() == Integer.MAX_VALUE) {
                // A new layout manager and adapter are made on every bind, so nothing from a group
                // the holder showed earlier carries over.
                this.recyclerView.setLayoutManager(new LinearLayoutManager(this.itemView.getContext()));
                GameMoreAdapter adapter = new GameMoreAdapter(this.itemView.getContext(), clickListener);
                this.recyclerView.setAdapter(adapter);
                adapter.addData(group.getGameList());
                return;
            }

            // Four columns for regular groups.
            this.recyclerView.setLayoutManager(new GridLayoutManager(this.itemView.getContext(), 4));
            GameGridAdapter gridAdapter = new GameGridAdapter(this.itemView.getContext());
            this.recyclerView.setAdapter(gridAdapter);
            gridAdapter.addData(group.getGameList());
            // Set after addData; grid clicks are forwarded with the group's type as the source
            // number.
            gridAdapter.onItemClickListener = info -> onItemClicked(group, info);
        }

        private void onItemClicked(GameGroup group, GameInfo info) {
            // With no listener set, clicks are ignored.
            if (clickListener != null) {
                clickListener.onGameItemClicked(info, group.getType());
            }
        }
    }

}
