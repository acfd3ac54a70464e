/*
 * Backs a list or grid of preview cells built from ResolvedItem entries, reusing views through a
 * ViewHolder kept in the view tag. Cells with a null label show only the icon, so the secondary
 * row appears untitled. Primary items show a title styled for light or dark mode.
 */
package com.miui.home.settings.iconpack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;

import java.util.List;

public final class IconPackPreviewAdapter extends BaseAdapter
{
    private Context context;
    private List<IconPackManager.ResolvedItem> items;
    private LayoutInflater inflater;
	private int titleStyle;
	
    public IconPackPreviewAdapter(List<IconPackManager.ResolvedItem> items)
    {
		this.context = MainApplication.getDelegate();
		this.items = items;
        this.inflater = LayoutInflater.from(context);
		// The style is chosen once here, so a mode change takes effect only with a new adapter.
		this.titleStyle = ThemeUtils.isDarkMode() ? R.style.WorkspaceIconTitle_dark : R.style.WorkspaceIconTitle;
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        final View view;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflated without a parent, so the XML root's layout parameters are not applied and
            // the parent supplies defaults.
            view = inflater.inflate(R.layout.icon_pack_preview_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon_resource);
            holder.title = (TextView) view.findViewById(R.id.icon_title);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
		
        // The icon may be null when neither the pack nor the launcher yields one, which leaves the
        // image empty.
        final Drawable iconDrawable = ((IconPackManager.ResolvedItem) getItem(position)).icon;
        holder.icon.setImageDrawable(iconDrawable);

		final String labelText = ((IconPackManager.ResolvedItem) getItem(position)).label;
        // A null label removes the title with GONE, freeing its space; an empty string still shows
        // an empty title.
        if (labelText == null)
        {
            holder.title.setVisibility(View.GONE);
        }
        else
        {
			// Style, text and visibility are all set on each bind because a recycled view may
			// carry a hidden title from a null-label item.
			holder.title.setTextAppearance(context, titleStyle);
            holder.title.setText(labelText);
            holder.title.setVisibility(View.VISIBLE);
        }

        return view;
    }

    final class ViewHolder
    {
        public ImageView icon;
        public TextView title;
    }
}
