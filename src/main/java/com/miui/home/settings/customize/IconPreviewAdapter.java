/*
 * Feeds the icon customize preview grid. IconCustomizeFragment fills iconItems in place and sets
 * previewScale and columnCount before notifying the adapter. Each PreviewViewHolder sizes its icon
 * and title from previewScale when it is constructed, so an existing holder keeps the scale it was
 * built with. Binding only copies an item's icon drawable and label into the holder's views.
 */
package com.miui.home.settings.customize;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public final class IconPreviewAdapter extends RecyclerView.Adapter {
    List<IconItem> iconItems = new ArrayList();
    float previewScale = 1.0f;
    int columnCount = 5;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PreviewViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.icon_customize_preview_item, viewGroup, false));
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vVar, int i) {
        // Positions outside the list are ignored instead of throwing.
        if (i < 0 || i >= getItemCount()) {
            return;
        }
        IconItem iconItem = this.iconItems.get(i);
        // A null item leaves the holder showing whatever it last displayed.
        if ((vVar instanceof PreviewViewHolder) && iconItem != null) {
            PreviewViewHolder previewViewHolder = (PreviewViewHolder) vVar;
            previewViewHolder.iconView.setImageDrawable(iconItem.icon);
            previewViewHolder.titleView.setText(iconItem.label);
        }
    }

    @Override
    public final int getItemCount() {
        return this.iconItems.size();
    }

    final class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public PreviewViewHolder(View view) {
            super(view);
            // On screens no taller than 16:9 the three preview rows share half the screen height
            if (((float) LauncherConfig.getScreenHeight()) / ((float) LauncherConfig.getScreenWidth()) <= 1.7777778f) {
                // Splits half the screen height, minus 20dp, across three rows. For example, on a
                // 1920px-high screen with 20dp at 60px, each row is (960 - 60) / 3 = 300px.
                view.getLayoutParams().height = ((LauncherConfig.getScreenHeight() / 2) - ScreenUtils.dpToPx(20.0f)) / 3;
            }
            this.iconView = view.findViewById(R.id.icon_resource);
            this.titleView = view.findViewById(R.id.icon_title);
            Resources resources = this.iconView.getResources();
            // The note 720p configuration takes its base icon width from its own dimension
            // resource.
            int defaultIconWidth = LauncherConfig.isNote720p() ? resources.getDimensionPixelSize(R.dimen.config_note_720p_icon_width) : resources.getDimensionPixelSize(R.dimen.config_icon_width_bm);
            float defaultTitleSize = this.titleView.getTextSize();
            // Icon and title scale by the same ratio. For example, a 150px icon at 1.2 becomes
            // 180px.
            int scaledIconWidth = (int) (((float) defaultIconWidth) * IconPreviewAdapter.this.previewScale);
            float scaledTitleSize = defaultTitleSize * IconPreviewAdapter.this.previewScale;
            this.iconView.getLayoutParams().width = scaledIconWidth;
            this.iconView.getLayoutParams().height = scaledIconWidth;
            this.iconView.requestLayout();
            this.titleView.setTextSize(ScreenUtils.toPxByScaledDensity(scaledTitleSize));
            // Caps the title at the scaled icon width so labels do not spread into neighboring
            // cells.
            this.titleView.setMaxWidth(scaledIconWidth);
            // The title color switches between the two alpha colors depending on whether dark mode
            // is on.
            if (ThemeUtils.isDarkMode()) {
                this.titleView.setTextColor(ContextCompat.getColor(this.titleView.getContext(), R.color.alpha70black));
            } else {
                this.titleView.setTextColor(ContextCompat.getColor(this.titleView.getContext(), R.color.alpha90white));
            }
        }
    }
}
