/*
 * Base adapter that uses each item's reported count as its view type, with view types mapped to
 * layout ids in a sparse array.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.mi.android.newsflow.widgeet.adapter.BaseRecyclerAdapter;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;
import com.mi.android.newsflow.widgeet.provider.CountProvider;

import java.util.List;

public abstract class MultiItemAdapter<T extends CountProvider,K extends BaseViewHolder>
        extends BaseRecyclerAdapter<T, K>{

    private SparseIntArray layoutResIds = new SparseIntArray();

    public MultiItemAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public final int getViewType(int position) {
        T item = data.get(position);
        if (item instanceof CountProvider){
            int type = ((CountProvider) item).getCount();
            // Position 0 gets extra high bits so it has a type of its own: a count of 3 yields
            // 0xff00003 there and 3 elsewhere. A null item gives -1.
            return position==0?type|0xff00000:type;
        }
        return -1;
    }

    @Override
    public K onCreateItemHolder(ViewGroup parent, int viewType) {
        // A view type with no mapped layout passes -404.
        return createHolder(parent, layoutResIds.get(viewType, -404));
    }
}
