/*
 * Supplies the gap below each row of the category order list, reading neighbouring rows' view
 * holders back from CategoryOrderAdapter to choose between a dp24 space and none.
 */
package com.miui.home.launcher.allapps.adapter;

import android.support.v7.widget.RecyclerView;

import com.mi.android.globallauncher.commonlib.recycleview.InsetDividerDecoration;
import com.miui.home.R;

public final class CategoryItemOffsetProvider implements InsetDividerDecoration.OffsetProvider {
    final CategoryOrderAdapter adapter;

    public CategoryItemOffsetProvider(CategoryOrderAdapter adapter) {
        this.adapter = adapter;
    }

    // No gap after the last item or after an item directly followed by a section title
    @Override
    public final int getOffset(int position, RecyclerView recyclerView) {
        RecyclerView.ViewHolder viewHolder = this.adapter.getViewHolder(position, recyclerView);
        if (position == this.adapter.getItemCount() - 1) {
            return 0;
        }
        RecyclerView.ViewHolder viewHolder2 = this.adapter.getViewHolder(position + 1, recyclerView);
        // If the next row is not laid out (getViewHolder gives null) or this is the first row, the
        // full gap is used; e.g. rows [title, A, B, title, C] give A dp24 and B 0.
        if (viewHolder2 == null || position <= 0) {
            return (int) this.adapter.context.getResources().getDimension(R.dimen.dp24);
        }
        if ((viewHolder instanceof CategoryOrderAdapter.ItemViewHolder) && (viewHolder2 instanceof CategoryOrderAdapter.TitleViewHolder)) {
            return 0;
        }
        return (int) this.adapter.context.getResources().getDimension(R.dimen.dp24);
    }
}
