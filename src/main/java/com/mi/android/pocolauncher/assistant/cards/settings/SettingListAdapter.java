/*
 * Supplies rows for a DynamicListView of settings cards, either in edit mode, where rows can be
 * dragged and show a remove icon, or not, where the drag handle is dimmed and an add icon shows.
 * Alongside the item list it keeps positionMap, which maps each item to an id: setItems numbers
 * items by index and addItem uses one past the largest id in use. getItemId reports that id.
 * Tapping a row's operate button switches the card on or off through CardStatusUtils and then
 * tells the listener. Pressing the drag handle asks the list view to start dragging that row.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.data.StockPreferences;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.widget.DynamicListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingListAdapter extends BaseAdapter {
    List<SettingItem> items;
    OnItemToggledListener listener;
    /**
     * The toggle writes !editMode, so a tap in edit mode turns a card off and a tap outside edit
     * mode turns it on.
     */
    private boolean editMode = true;
    private LayoutInflater inflater;
    private Context context;

    private DynamicListView listView;
    /**
     * Keyed by SettingItem, which keeps Object's equals and hashCode, so entries match by
     * identity.
     */
    private Map<Object, Integer> positionMap;
    /**
     * While false, taps on the operate button do nothing at all.
     */
    boolean listenerEnabled = true;

    public SettingListAdapter(Context context, DynamicListView listView, boolean editMode) {
        items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listView = listView;
        this.editMode = editMode;
        positionMap = new HashMap<>();
    }

    /**
     * Ids restart from the index, for example three items get 0, 1 and 2.
     */
    public final void setItems(List<SettingItem> list) {
        items.clear();
        items.addAll(list);
        positionMap.clear();
        for (int i = 0; i < items.size(); i++) {
            this.positionMap.put(items.get(i), i);
        }
        notifyDataSetChanged();
    }

    /**
     * The other items keep their ids, so removing a middle item leaves a gap.
     */
    public final void removeItem(SettingItem item) {
        if (items.contains(item)) {
            items.remove(item);
            positionMap.remove(item);
            notifyDataSetChanged();
        }
    }

    public final void addItem(SettingItem item) {
        if (!items.contains(item)) {
            items.add(item);
            // Gives the new item an id above every id already in use.
            int id = 0;
            // With ids {0, 2} left after a removal the loop gives 3; with an empty map the id
            // stays 0.
            for (Integer value : positionMap.values()) {
                id = Math.max(id, value + 1);
            }
            positionMap.put(item, id);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns null rather than throwing for an out-of-range position.
     */
    public final SettingItem getItemAt(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Returns -1 for an out-of-range position or an empty map, otherwise the id recorded when
     * the item was added.
     */
    @Override
    public final long getItemId(int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        if (positionMap == null || positionMap.isEmpty()) {
            return -1;
        }
        Object o = positionMap.get(items.get(position));
        // Map values are Integer, so the string round trip yields the same number as a long.
        return o != null ? Long.parseLong(String.valueOf(o)) : -1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup paramViewGroup) {
        View view = convertView;
        ItemViewHolder itemViewHolder;

        // A layout is inflated only when no view is offered for reuse; its holder rides in the
        // view tag so later calls skip the findViewById lookups.
        if (view == null) {
            itemViewHolder = new ItemViewHolder(view= this.inflater.inflate(R.layout.ms_setting_order_item, paramViewGroup, false));
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        // Binding runs on every call, so a reused row gets the listeners and icons of its new
        // position.
        itemViewHolder.bind(position);
        return view;
    }

    /**
     * Stores the position from the latest bind, which both onTouch and the click handler read.
     */
    final class ItemViewHolder implements View.OnTouchListener {
        private TextView nameView;
        private TextView symbolView;
        private ImageView iconView;
        private ImageView operateView;
        private View dragView;
        private int position;

        public ItemViewHolder(View itemView) {
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.symbolView = (TextView) itemView.findViewById(R.id.setting_symbol);
            this.iconView = (ImageView) itemView.findViewById(R.id.setting_icon);
            this.operateView = (ImageView) itemView.findViewById(R.id.btn_operate);
            this.dragView = itemView.findViewById(R.id.drag);
        }

        public final void bind(int position) {
            String key;
            SettingItem item;
            this.position = position;
            item = getItemAt(position);
            new StringBuilder("bindEntry: ").append(item.toString());
            key = item.getPrefKey();
            int listIconId = item.getListIconId();
            // Items with an empty pref key leave the row's views as they were.
            if (!TextUtils.isEmpty(key)) {
                this.nameView.setText(item.getTitleId());
                // setText with an int looks up a string resource; if that lookup throws, the title
                // text is shown instead.
                try {
                    this.symbolView.setText(item.getContentId());
                } catch (Exception e) {
                    this.symbolView.setText(item.getTitleId());
                }
                if (editMode) {
                    dragView.setOnTouchListener(this);
                    dragView.setAlpha(1.0f);
                    this.operateView.setImageResource(R.drawable.ms_setting_list_remove_icon);
                } else {
                    dragView.setOnTouchListener(null);
                    dragView.setAlpha(0.5f);
                    this.operateView.setImageResource(R.drawable.ms_setting_list_add_icon);
                }
                // A tag left on a reused icon is cleared when the new item has no icon URL.
                if (iconView.getTag() != null && TextUtils.isEmpty(item.getIconUrl())) {
                    iconView.setTag(null);
                }
                // The stock card icon follows the color schema: 1 gives the red icon, 0 the green
                // one, and any other value falls back to the list icon.
                if (item.getPrefKey().equals("key_stock")) {
                    if (StockPreferences.getColorSchema(context) == 1) {
                        iconView.setImageResource(R.drawable.ms_m_stock_red);
                    } else if (StockPreferences.getColorSchema(context) == 0) {
                        iconView.setImageResource(R.drawable.ms_m_stock_green);
                    } else if (listIconId != 0 && listIconId != -1) {
                        iconView.setImageResource(listIconId);
                    }
                } else if (listIconId != 0 && listIconId != -1) {
                    iconView.setImageResource(listIconId);
                }

                // The card status uses the item captured at bind time, while the listener gets the
                // item at the holder's current position when the tap happens.
                this.operateView.setOnClickListener(
                        v -> {
                            if (listenerEnabled) {
                                CardStatusUtils.setCardOn(context, item.getPrefKey(), !editMode);
                                if (listener != null) {
                                    SettingItem settingItem = getItemAt(this.position);
                                    listener.onItemToggled(settingItem, !editMode);
                                }
                            }
                        });
            }
        }


        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // A drag starts on the first touch. Returning false lets
            // the event continue to other handlers.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listView.startDrag(position);
            }
            return false;
        }
    }

    @Override
    public final boolean hasStableIds() {
        // KITKAT_WATCH is API 20, so ids are stable only on older releases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * enabled is !editMode, so it is false when a card is removed in edit mode.
     */
    public interface OnItemToggledListener {
        void onItemToggled(SettingItem settingItem, boolean enabled);
    }
}
