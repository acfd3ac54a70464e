/*
 * Shows the drawer night-mode options as a grid of cards, one per ColorItem, and tracks which one
 * is chosen. The owning fragment fills items, sets itemClickListener and later reads
 * selectedUiMode, which starts from the stored drawer mode. Binding marks every item whose uiMode
 * equals selectedUiMode. A click on an unmarked card changes selectedUiMode, rebinds every row so
 * the mark moves, and only then calls the listener.
 */
package com.miui.home.settings.background;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.mi.android.globallauncher.commonlib.util.DisplayUtils;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.ArrayList;
import java.util.List;

public final class ColorAdapter extends RecyclerView.Adapter {
    private Context context;
    List<ColorItem> items = new ArrayList<>();
    /**
     * Read once at construction. The fragment copies this field on OK, so it must hold the user's
     * latest choice.
     */
    int selectedUiMode = DefaultPrefManager.sInstance.getDrawerUiMode();
    private int itemWidth;
    View.OnClickListener itemClickListener;

    public ColorAdapter(Context context) {
        this.context = context;
        // Half of what remains after subtracting dpToPx(90) from the screen width, so two cards
        // share a row: a 1080 px screen with 270 px subtracted gives 405 px per card.
        itemWidth = (DisplayUtils.getScreenWidth() - LauncherUtils3.dpToPx(this.context, 90.0f)) / 2;
    }

    // create ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_background_item, parent, false);
        return new ColorViewHolder(itemView);
    }

    // bind each item
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are ignored rather than throwing.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        ColorItem item = items.get(position);
        if (holder instanceof ColorViewHolder) {
            final ColorViewHolder colorHolder = (ColorViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = colorHolder.colorItemView.getLayoutParams();
            // The computed width overrides the layout's own width for every card.
            layoutParams.width = itemWidth;
            colorHolder.colorItemView.setBackgroundResource(item.backgroundResId);
            colorHolder.titleView.setText(item.titleResId);
            final CheckBox checkBox = colorHolder.checkBox;
            if (item.uiMode == selectedUiMode) {
                bindCheckState(colorHolder, true);
            } else {
                bindCheckState(colorHolder, false);
            }
            colorHolder.itemView.setOnClickListener(view -> onItemClick(checkBox, item, view));
        }
    }

    /**
     * A click on the card that is already checked does nothing. Otherwise selectedUiMode is
     * updated before the listener runs, because the fragment's preview reads the selection from
     * this adapter.
     */
    private void onItemClick(CheckBox checkbox, ColorItem item, View view) {
        if (!checkbox.isChecked()) {
            selectedUiMode = item.uiMode;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the checkbox's space in the layout when it is unchecked.
     */
    private static void bindCheckState(ColorViewHolder viewHolder, boolean checked) {
        viewHolder.checkBox.setChecked(checked);
        viewHolder.checkBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        viewHolder.titleView.setTextColor(ContextCompat.getColor(viewHolder.titleView.getContext(), checked ? R.color.blue_A1 : R.color.ui_mode_70_black));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the card, checkbox and title views, which are looked up once for each inflated row.
     */
    final class ColorViewHolder extends RecyclerView.ViewHolder {
        public View colorItemView;
        public CheckBox checkBox;
        public TextView titleView;

        public ColorViewHolder(View v) {
            super(v);
            colorItemView = v.findViewById(R.id.drawer_color_item);
            checkBox = (CheckBox) v.findViewById(R.id.drawer_color_checkbox);
            titleView = (TextView) v.findViewById(R.id.drawer_color_title);
        }
    }

}
