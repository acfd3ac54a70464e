/*
 * Base decoration that holds a Context and an optional ItemFilter, which decides by adapter
 * position whether a subclass decorates a child.
 */
package com.mi.android.newsflow.decoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 可通过ItemFilter决定是否对Item进行修饰
 */

public abstract class FilterItemDecoration extends RecyclerView.ItemDecoration
{
    protected Context context;
    private ItemFilter filter;

    public FilterItemDecoration( Context pContext, ItemFilter pFilter )
    {
        context = pContext;
        filter = pFilter;
    }

    /**
     * With no parent or no filter every child is decorated. Otherwise the filter gets the adapter
     * position, which RecyclerView reports as NO_POSITION (-1) for a child that is being removed.
     */
    final boolean shouldDecorate( RecyclerView parent, View view )
    {
        if ( parent == null || filter == null )
        {
            return true;
        }
        else
        {
            return filter.accept( parent.getChildAdapterPosition( view ) );
        }
    }

    public interface ItemFilter
    {
        boolean accept( int position );
    }
}
