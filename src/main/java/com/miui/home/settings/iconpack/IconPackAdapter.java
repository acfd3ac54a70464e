/*
 * Binds icon pack choices to a RecyclerView. Each ComponentItem shows its icon, its label and a
 * check box that is visible only for the selected pack. Cell padding is computed once from the
 * screen width. Clicks are forwarded with the bound position to an OnItemClickListener, which must
 * be assigned before items are bound to have any effect.
 */
package com.miui.home.settings.iconpack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.DisplayUtils;
import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.List;

/**
 * Recycler view adapter for the list of icon packs.
 */
public final class IconPackAdapter extends RecyclerView.Adapter
{
	private List<IconPackManager.ComponentItem> items;
	private int iconPadding;
	private Context context;
    /**
     * Read at bind time rather than at click time, so a listener set after binding has no effect
     * until rows are bound again.
     */
    OnItemClickListener itemClickListener;

	public IconPackAdapter(Context context, List<IconPackManager.ComponentItem> items)
	{
		this.items = items;
		this.context = context;
		// Leftover width after four 64dp icons and two 16dp edge margins, split into eight gaps,
		// one on each side of four cells. Example: a 1080 px width with 64dp = 192 px and 16dp =
		// 48 px gives (1080 - 768 - 96) / 8 = 27 px.
		iconPadding = (DisplayUtils.getScreenWidth() - (LauncherUtils3.dpToPx(this.context, 64.0F) * 4) - (LauncherUtils3.dpToPx(this.context, 16.0F) * 2)) / 8;
	}
	
	final class IconViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView title;
        public CheckBox stateCheckBox;
        private RelativeLayout holder;

        public IconViewHolder(View view)
        {
            super(view);
			holder = (RelativeLayout) view.findViewById(R.id.icon_pack_item_holder);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
			stateCheckBox = (CheckBox) view.findViewById(R.id.state);
        }
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are plain positions, so they do not stay stable when the list changes.
        return position;
    }

	@Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_pack_item, parent, false);
		return new IconViewHolder(view);
    }

	@Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        // Out-of-range positions are ignored and leave the recycled view with its previous
        // content.
        if (position < 0 || position >= items.size())
        {
            return;
        }

        if (viewHolder instanceof IconViewHolder)
        {
            final IconViewHolder holder = (IconViewHolder) viewHolder;
			holder.holder.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            final IconPackManager.ComponentItem icon = items.get(position);
			if (position != items.size() - 1)
			{
				LauncherUtils3.isMiuiLauncher();
			}
            holder.icon.setImageDrawable(icon.icon);
            holder.title.setText(icon.label);
            holder.stateCheckBox.setChecked(icon.selected);
			// The unchecked box is INVISIBLE rather than GONE, so rows keep the same layout
			// whether selected or not.
			holder.stateCheckBox.setVisibility(icon.selected ? View.VISIBLE : View.INVISIBLE);
            // The lambda captures the position at bind time; a row moved without rebinding would
            // report its old position.
            if (itemClickListener != null)
                holder.itemView.setOnClickListener(view -> notifyItemClick(position, view));
        }
    }

    private void notifyItemClick(int position, View view)
    {
        itemClickListener.onItemClick(view, position);
    }
	
    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
}
