/*
 * Shows a popup list of search engines under a search box and switches the engine the user taps.
 * The constructor reads the current engine from SearchEngineInfo and reapplies its config. It
 * fills EngineAdapter with the engine list from SearchEngineInfo and puts that engine's light icon
 * into the given ImageView. A row tap reaches the adapter, which first calls back into the window
 * to swap the icon and dismiss. Only for a different engine does it then save the choice to config
 * and SharedPrefs and move the check mark.
 */
package com.mi.android.pocolauncher.assistant.search.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.search.bean.SearchEngineBean;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public final class SearchEnginePopupWindow extends PopupWindow {
    /**
     * Caller's icon view; it is set at construction and again on each selection.
     */
    private ImageView iconView;
    private SearchEnginePopupWindow.EngineAdapter adapter;

    public SearchEnginePopupWindow(Context context, ImageView iconView) {
        super(context);
        this.iconView = iconView;
        this.setElevation(10.0F);
        SearchEngineBean searchEngineBean = SearchEngineInfo.INSTANCE.getCurrentSearchEngine();
        SearchEngineInfo.INSTANCE.updateConfig(context, searchEngineBean);
        View root = LayoutInflater.from(context).inflate(R.layout.ms_search_popup_window, (ViewGroup) null);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter marks the row whose id equals the current engine's id.
        adapter = new SearchEnginePopupWindow.EngineAdapter(context, searchEngineBean.getId());
        this.iconView.setImageResource(searchEngineBean.getIconLightRes());
        // The adapter calls this before its own bookkeeping, so the icon changes and the popup
        // closes even when the tapped engine is already selected.
        adapter.listener = this::onEngineSelected;
        recyclerView.setAdapter(adapter);
        // A transparent background, since a ColorDrawable built with no arguments has color 0.
        setBackgroundDrawable(new ColorDrawable());
        setContentView(root);
    }

    private void onEngineSelected(View v, SearchEngineBean bean) {
        iconView.setImageResource(bean.getIconLightRes());
        dismiss();
    }

    @Override
    public final void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    static final class EngineAdapter extends RecyclerView.Adapter {
        private List<SearchEngineBean> engines = new ArrayList<>();
        /**
         * Id of the engine drawn with the check mark; rows are matched by id, not by object.
         */
        private int selectedId;
        private Context context;
        SearchEnginePopupWindow.EngineAdapter.OnEngineClickListener listener;

        @Override
        public final int getItemCount() {
            return engines.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_search_popup_item, parent, false);
            EngineViewHolder holder = new EngineViewHolder(root);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EngineViewHolder holder1 = (EngineViewHolder) holder;
            SearchEngineBean bean = engines.get(position);
            holder1.nameView.setText(bean.getNameRes());
            // Rows use the dark icon while the anchor icon uses the light one.
            holder1.iconView.setImageResource(bean.getIconDarkRes());
            if (bean.getId() == selectedId) {
                holder1.selectView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space in the row layout.
                holder1.selectView.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on each bind, so a recycled row never reports the engine
            // it showed before.
            holder.itemView.setOnClickListener(v -> onEngineClick(bean, v));
        }

        public EngineAdapter(Context context, int selectedId) {
            this.selectedId = selectedId;
            this.context = context;
            // Copies the engines into the adapter's own list once, at construction.
            engines.addAll(SearchEngineInfo.INSTANCE.getSearchEngineData());
        }

        private void onEngineClick(SearchEngineBean bean, View view) {
            listener.onClick(view, bean);
            if (bean.getId() != selectedId && listener != null) {
                // Persists a new choice in order: config first, then the id under
                // current_search_engines, then selectedId so the redraw moves the mark to this
                // row.
                SearchEngineInfo.INSTANCE.updateConfig(context, bean);
                SharedPrefs.putInt("current_search_engines", bean.getId());
                selectedId = bean.getId();
                notifyDataSetChanged();
            }
        }

        interface OnEngineClickListener {
            void onClick(View view, SearchEngineBean bean);
        }
    }

    static final class EngineViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView selectView;

        public EngineViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            selectView = itemView.findViewById(R.id.select);
        }
    }
}
