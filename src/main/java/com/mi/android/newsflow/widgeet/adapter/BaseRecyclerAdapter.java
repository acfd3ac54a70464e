package com.mi.android.newsflow.widgeet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.widgeet.footer.FooterState;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with an optional load-more footer row after the last
 * item. Item rows are created by onCreateItemHolder, bound through itemBinder and report clicks to
 * itemClickHandler/itemLongClickHandler. When the footer row is bound while paging is allowed, the
 * footer turns to "loading" and loadMoreListener is asked for the next page.
 */
public abstract class BaseRecyclerAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * View type of the load-more footer row.
     */
    public static final int LOAD_MORE_VIEW = 0x222;

    public Context context;
    public LayoutInflater inflater;
    public List<T> data;
    public RecyclerView recyclerView;

    /**
     * The load-more footer; footerFactory is used while none is set.
     */
    public FooterState footer;
    public FooterState footerFactory;
    /**
     * Whether the footer row may be shown at all.
     */
    public boolean footerEnabled;
    /**
     * Optional view for an empty list; not used when null.
     */
    public View emptyView;

    public OnLoadMoreListener loadMoreListener;
    public boolean loadMoreEnabled;
    /**
     * False once the last page has been reached.
     */
    public boolean nextLoadEnabled = true;
    /**
     * True while a page request is running.
     */
    public boolean loading;

    public ItemClickHandler itemClickHandler;
    public ItemLongClickHandler itemLongClickHandler;
    public ItemBinder itemBinder;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data == null ? new ArrayList<T>() : data;
    }

    private FooterState currentFooter() {
        return footer != null ? footer : footerFactory;
    }

    public int getHeaderCount() {
        return 0;
    }

    /**
     * The footer rows after the items: only the load-more row.
     */
    public int getFooterCount() {
        return getLoadMoreViewCount();
    }

    public int getDataCount() {
        return data.size();
    }

    /**
     * Null for positions that hold no item, such as the footer row.
     */
    public T getItem(int position) {
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    /**
     * 1 while the footer row is shown: a footer and a listener exist, paging is on, there are
     * items, and the last page is not reached unless the footer shows its end view.
     */
    public int getLoadMoreViewCount() {
        FooterState state = currentFooter();
        if (!footerEnabled || state == null || loadMoreListener == null || !loadMoreEnabled) {
            return 0;
        }
        if (!nextLoadEnabled && state.isEndHidden()) {
            return 0;
        }
        return data.isEmpty() ? 0 : 1;
    }

    public int getLoadMoreViewPosition() {
        return getHeaderCount() + data.size();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        int oldCount = getLoadMoreViewCount();
        loadMoreEnabled = enabled;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else if (oldCount == 0 && newCount == 1) {
            FooterState state = currentFooter();
            state.state = 1;
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /**
     * Replaces all items.
     */
    public void setItems(List<T> items) {
        data = items == null ? new ArrayList<T>() : items;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items after the current ones.
     */
    public void addAll(List<T> items) {
        int start = getHeaderCount() + data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * View type of the item at a data position (headers not counted); 0 unless a subclass says.
     */
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + data.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getHeaderCount() + data.size()) {
            return LOAD_MORE_VIEW;
        }
        return getViewType(position - getHeaderCount());
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_VIEW) {
            return createFooterHolder(parent);
        }
        final K holder = onCreateItemHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickHandler != null && position != RecyclerView.NO_POSITION) {
                    itemClickHandler.onItemClick(BaseRecyclerAdapter.this, position - getHeaderCount());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                return itemLongClickHandler != null && position != RecyclerView.NO_POSITION
                        && itemLongClickHandler.onItemLongClick(position - getHeaderCount());
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    private K createFooterHolder(ViewGroup parent) {
        K holder = (K) new BaseViewHolder(inflater.inflate(currentFooter().getLayoutId(), parent, false));
        // A tap on the footer while it shows the failure retries the page.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FooterState state = currentFooter();
                if (state.state == 3) {
                    state.state = 1;
                    notifyItemChanged(getLoadMoreViewPosition());
                }
            }
        });
        return holder;
    }

    /**
     * A holder over a new row inflated from the layout layoutResId.
     */
    @SuppressWarnings("unchecked")
    public K createHolder(ViewGroup parent, int layoutResId) {
        return (K) new BaseViewHolder(inflater.inflate(layoutResId, parent, false));
    }

    /**
     * Creates the holder of an item row. Subclasses give their own rows; this one is empty.
     */
    @SuppressWarnings("unchecked")
    public K onCreateItemHolder(ViewGroup parent, int viewType) {
        return (K) new BaseViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            requestMoreIfNeeded();
            currentFooter().apply(holder);
            return;
        }
        if (itemBinder != null) {
            itemBinder.onBindItem(holder, getItem(position - getHeaderCount()));
        }
    }

    /**
     * Called when the footer row comes on screen: starts the next page once, unless paging is off,
     * the last page was reached or the footer shows a failure.
     */
    private void requestMoreIfNeeded() {
        FooterState state = currentFooter();
        if (loading || !nextLoadEnabled || !loadMoreEnabled || loadMoreListener == null || state.state != 1) {
            return;
        }
        loading = true;
        state.state = 2;
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        } else {
            loadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface ItemClickHandler {
        void onItemClick(BaseRecyclerAdapter adapter, int position);
    }

    public interface ItemLongClickHandler {
        boolean onItemLongClick(int position);
    }

    public interface ItemBinder {
        void onBindItem(BaseViewHolder holder, Object item);
    }
}
