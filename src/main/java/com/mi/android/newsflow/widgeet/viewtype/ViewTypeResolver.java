/*
 * Maps one list item to a RecyclerView view type. A non-null item gets the subclass's single type
 * from getViewType, and a null item gets -255. data.get throws if position is out of range.
 */
package com.mi.android.newsflow.widgeet.viewtype;

import android.util.SparseIntArray;

import java.util.List;

public abstract class ViewTypeResolver<T> {
    public SparseIntArray viewTypeMap;

    public final int getItemViewType(List<T> data, int position) {
        T o = data.get(position);

        if (o != null) {
            return getViewType();
        }

        // View type used for a null item
        return -255;
    }

    protected abstract int getViewType();
}
