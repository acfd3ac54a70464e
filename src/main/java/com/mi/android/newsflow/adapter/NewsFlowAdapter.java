/*
 * RecyclerView adapter for the news feed. It sets itself as its own click, long-click and bind
 * handler, and it uses a LoadMoreFooter as its footer. Each call to setItems posts a delayed
 * exposure check, which marks visible items as exposed and notifies exposureListener for each
 * newly marked one. Item views come from ItemViewFactory, and the first holder made for each view
 * type also fixes that type's limit in the recycled-view pool. The constructor also builds a
 * NewsFlowSwitchController from the given switch listener.
 */
package com.mi.android.newsflow.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.NewsFlowBean;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.presenter.NewsFlowSwitchController;
import com.mi.android.newsflow.presenter.SwitchContract;
import com.mi.android.newsflow.holder.ItemHolder;
import com.mi.android.newsflow.holder.ItemViewFactory;
import com.mi.android.newsflow.holder.NewsBaseHolder;
import com.mi.android.newsflow.widgeet.MultiItemAdapter;
import com.mi.android.newsflow.widgeet.footer.LoadMoreFooter;
import com.mi.android.newsflow.widgeet.adapter.BaseRecyclerAdapter;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;

import java.util.List;

public final class NewsFlowAdapter extends MultiItemAdapter implements BaseRecyclerAdapter.ItemClickHandler,
        BaseRecyclerAdapter.ItemLongClickHandler, BaseRecyclerAdapter.ItemBinder {
    public interface OnExposeListener {
        /**
         * 曝光时监听方法
         */
        void onExpose();
    }

    public interface OnItemClickListener {
        /**
         * RecyclerView Item 点击事件监听
         *
         * @param position item's position of RecyclerView
         */
        void onItemClick(int position);
    }

    private LoadMoreFooter cardFactory;
    /**
     * Never changed in this class; it is passed to every bind call.
     */
    private boolean hideDividers = false;
    /**
     * Created once and reused, so clear can cancel the posted exposure check by reference.
     */
    private Runnable pendingRefresh;
    /**
     * Records the view types whose pool limit has already been set.
     */
    private SparseBooleanArray pooledPositions = new SparseBooleanArray();

    /**
     * 曝光时监听实例
     */
    public OnExposeListener exposureListener;

    /**
     * RecyclerView item点击事件监听实例
     */
    public OnItemClickListener itemClickListener;

    private NewsFlowSwitchController dataLoader;

    /**
     * Casts both arguments, so every holder must be a NewsBaseHolder and every item a
     * NewsFlowItem.
     */
    @Override
    public final void onBindItem(BaseViewHolder baseViewHolder, Object t) {
        ((NewsBaseHolder) baseViewHolder).bind((NewsFlowItem) t, hideDividers);
    }

    public NewsFlowAdapter(Context context, List<NewsFlowItem> list, SwitchContract.SwitchListener switchListener) {
        super(context, list);
        // Routes the base adapter's click, long-click and bind hooks to the methods of this class.
        this.itemClickHandler = this;
        this.itemLongClickHandler = this;
        this.itemBinder = this;
        this.cardFactory = new LoadMoreFooter(context);
        this.footer = this.cardFactory;
        this.dataLoader = new NewsFlowSwitchController(context, switchListener);
    }

    @Override
    public final void onItemClick(BaseRecyclerAdapter baseRecyclerAdapter, int position) {
        Log.d("NewsFlowAdapter", "onItemClick, position: " + position);
        int viewType = baseRecyclerAdapter.getViewType(position);
        OnItemClickListener itemClickListener = ((NewsFlowAdapter) baseRecyclerAdapter).itemClickListener;
        // For a non-clickable type, a set listener is skipped, and with no listener nothing runs
        // anyway. As a result, only clickable types ever reach onItemClick.
        if (NewsFlowBean.StyleRules.isNonClickable(viewType)) {
            if (itemClickListener != null) {
                return;
            }
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    public final boolean onItemLongClick(int position) {
        Log.d("NewsFlowAdapter", "onItemLongClick, position: " + position);
        // Always returns true, so every long press is consumed after it is logged.
        return true;
    }

    public final boolean isEmpty() {
        return this.data.isEmpty();
    }

    public final void clear() {
        // Cancels a pending exposure check so it does not scan the emptied list.
        if (this.pendingRefresh != null && this.recyclerView != null) {
            this.recyclerView.removeCallbacks(this.pendingRefresh);
        }
        if (this.data != null) {
            this.data.clear();
            this.notifyDataSetChanged();
        }
    }

    public final void checkExposure(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        // Scans the layout positions from first to last that are visible. When nothing is visible,
        // both are -1: position -1 finds no holder, the next step makes first 0, which is past
        // last, and the method returns.
        while (true) {
            int i = first;
            if (i > last) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
            if (holder instanceof ItemHolder) {
                // Subtracting the header count maps an adapter position to a data index. For
                // example, with 1 header, position 3 maps to data[2]. An index outside data ends
                // the whole scan, not just this position.
                int index = holder.getAdapterPosition() - getHeaderCount();
                if (index >= 0 && index < this.data.size()) {
                    NewsFlowItem newsFlowItem = (NewsFlowItem) this.data.get(index);
                    // Items already marked exposed are skipped, so later scans do not report them
                    // again.
                    if (newsFlowItem != null && !newsFlowItem.exposed) {
                        newsFlowItem.exposed = true;
                        if (exposureListener != null) {
                            exposureListener.onExpose();
                        }
                    }
                } else {
                    return;
                }
            }
            first = i + 1;
        }
    }

    @Override
    public final void setItems(List list) {
        super.setItems(list);
        if (this.recyclerView != null) {
            final RecyclerView recyclerView = this.recyclerView;
            // The runnable is made lazily on the first setItems that has a RecyclerView attached.
            if (this.pendingRefresh == null) {
                this.pendingRefresh = new Runnable() {
                    @Override
                    public final void run() {
                        NewsFlowAdapter.this.checkExposure(NewsFlowAdapter.this.recyclerView);
                    }
                };
            }
            // Each call posts the same runnable again after 300 ms, so several quick calls can
            // queue several checks. clear removes every queued copy.
            recyclerView.postDelayed(this.pendingRefresh, 300);
        }
    }

    @Override
    public final BaseViewHolder onCreateItemHolder(ViewGroup viewGroup, int viewType) {
        ItemHolder itemHolder = null;
        // For masked types, the XOR with 0xff00000 flips those bits before the view is made; for
        // example, 0xff00003 becomes 3. The pool below still uses the original type.
        View view = ItemViewFactory.createView(viewGroup, ItemViewFactory.isMaskedType(viewType) ? 0xff00000 ^ viewType : viewType, this.inflater);
        if (view != null) {
            view.setBackgroundResource(R.drawable.selector_news_flow_item);
        }
        if (view != null) {
            itemHolder = new ItemHolder(view);
        }
        // Reads the pool from recyclerView with no null check, so the adapter must already be
        // attached.
        RecyclerView.RecycledViewPool recycledViewPool = this.recyclerView.getRecycledViewPool();
        // Only the first holder of each type sets its limit: 10 for types that need a large pool,
        // and 0 otherwise, which means holders of that type are not kept for reuse.
        if (!this.pooledPositions.get(viewType, false)) {
            this.pooledPositions.put(viewType, true);
            recycledViewPool.setMaxRecycledViews(viewType, NewsFlowBean.StyleRules.needsLargePool(viewType) ? 10 : 0);
        }
        if (itemHolder != null) {
            return itemHolder;
        }
        // When the factory returns no view, the base adapter builds the holder, and the result is
        // cast to NewsBaseHolder.
        return (NewsBaseHolder) super.onCreateItemHolder(viewGroup, viewType);
    }
}
