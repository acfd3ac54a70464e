/*
 * Shows a grid of utility apps, one cell per entry, with an icon, a name and a description. Glide
 * loads each icon and shows an offline placeholder while it loads. A tap opens the entry's launch
 * URL through an ACTION_VIEW intent and then logs an analytics event. The owning view assigns the
 * public models list directly and must then call notifyDataSetChanged. A null list reports zero
 * items.
 */
package com.mi.android.pocolauncher.assistant.cards.utilities.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.utilities.mode.UtilitiesModel;
import com.mi.launcher.analytics.EventBuilder;

import java.util.List;

public final class UtilitiesAdapter extends RecyclerView.Adapter<UtilitiesAdapter.UtilitiesViewHolder> {
    
    private LayoutInflater inflater;
    /**
     * Read by getItemCount and onBindViewHolder. Null means no cells, and any position must be
     * below its size.
     */
    public List<UtilitiesModel> models;

    public UtilitiesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final UtilitiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the cell itself.
        View view = inflater.inflate(R.layout.ms_utilities_item_view, parent, false);
        return new UtilitiesViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final UtilitiesViewHolder holder, int position) {
        final UtilitiesModel model = models.get(position);
        // A null entry is skipped, so nothing in that cell is set for it.
        if (model != null) {

            String iconUrl = model.getIconUrl();
            // Glide ties the request to the item view, so the load follows that view's lifecycle.
            // The placeholder shows until the bitmap arrives.
            Glide.with(holder.itemView).asBitmap().load(iconUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.ms_utilities_offline_icon))
                    .into(holder.icon);

            String s = model.getAppName();
            holder.name.setText(s);
            s = model.getAppDesc();
            holder.desc.setText(s);
            // The lambda captures this position's model. A later rebind of the recycled cell
            // replaces the listener with one for the new model.
            holder.itemView.setOnClickListener(view -> openItem(holder, model, view));
        }
    }

    @Override
    public final int getItemCount() {
        if (models == null) {
            return 0;
        }
        return models.size();
    }

    /**
     * Finds the three child views once per inflated cell, so each bind only sets content.
     */
    public static final class UtilitiesViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        public UtilitiesViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.utilities_app_icon);
            name = (TextView) itemView.findViewById(R.id.utilities_app_name);
            desc = (TextView) itemView.findViewById(R.id.utilities_app_desc);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view context is not an
     * Activity. A null launch URL, or an intent no app handles, opens nothing. Either way the
     * event below is not sent.
     */
    private static void openItem(UtilitiesViewHolder holder, UtilitiesModel model, View view) {
        Context context = holder.itemView.getContext();
        String url = model.getAppLaunchUrl();
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        "clickUtilitiesItem: ".concat(String.valueOf(model.getAppName()));
        // Reached only when startActivity returned without ActivityNotFoundException. The tap is
        // recorded under the entry's app name.
        EventBuilder.create("MS_Utilities")
                .addParam("type", model.getAppName())
                .send();
    }
}
