/*
 * Backs the settings list where categories are ordered and moved between a displayed and a hidden
 * section. items mixes two title rows, displayTitleItem and hiddenTitleItem, with category rows;
 * rows above the hidden title are displayed and rows below it hidden. Dragging by a row's handle
 * runs through an ItemTouchHelper whose ItemTouchCallback reorders items live and, when the drag
 * ends, sets the dragged category's isEnable and reports the displayed and hidden lists to
 * callback. Add and delete taps also go to callback, and CategoryItemOffsetProvider reads holders
 * back through getViewHolder to space rows.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.item.ListItem;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.launcher.widget.SettingListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CategoryOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Mixed list of title and category rows; the view type is each ListItem's itemType (0 for
     * titles, 2 for categories). It starts as just the two titles, display title first.
     */
    public List<ListItem> items;
    private final LayoutInflater inflater;
    public ListItem displayTitleItem;
    public ListItem hiddenTitleItem;
    /**
     * Receives add, delete and reorder events; onDeleteClick calls it without a null check, so it
     * must be set before delete buttons can be tapped.
     */
    public CategoryOrderCallback callback;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private SparseIntArray categoryNameResIds;

    public CategoryOrderAdapter(Context context, SettingListView listView) {
        this.context = context;
        this.items = new ArrayList();
        listView.setItemAnimator(null);
        this.inflater = LayoutInflater.from(context);
        new ItemTouchCallback();
        this.displayTitleItem = new ListItem(this.context.getString(R.string.all_apps_setting_title_display));
        this.hiddenTitleItem = new ListItem(this.context.getString(R.string.all_apps_setting_title_not_display));
        this.items.add(this.displayTitleItem);
        this.items.add(this.hiddenTitleItem);
        // This helper is the one onDragTouch later calls startDrag on.
        ItemTouchCallback callback = new ItemTouchCallback();
        this.itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        this.itemTouchHelper.attachToRecyclerView(listView);
        // Maps cateId to a string resource id, used for category rows that have no name of their
        // own.
        this.categoryNameResIds = AppCategoryManager.sInstance.getCategoryModel().getCategoryOrderMap();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 0 (title) and 2 (category) are supported; any other itemType in items
        // throws.
        switch (viewType) {
            case 0:
                return new TitleViewHolder(this.inflater.inflate(R.layout.setting_order_title_item_top, parent, false));
            case 2:
                return new ItemViewHolder(this.inflater.inflate(R.layout.setting_order_item, parent, false));
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean showAddButton = true;
        switch (holder.getItemViewType()) {
            case 0:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.titleView.setText(this.items.get(position).title);
                if (holder.getAdapterPosition() != 0) {
                    showAddButton = false;
                }
                // Only the title for which holder.getAdapterPosition() is 0 shows the add button. The other title
                // shows the gap view instead.
                if (showAddButton) {
                    View.OnClickListener onClickListener = view -> onAddClick(view);
                    titleViewHolder.addButton.setVisibility(View.VISIBLE);
                    titleViewHolder.addButton.setOnClickListener(onClickListener);
                }
                // Both visibilities are set every time because holders are reused: a title holder
                // bound at position 0 and later elsewhere must hide its add button and show the
                // gap again.
                titleViewHolder.addButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
                titleViewHolder.gapView.setVisibility(showAddButton ? View.GONE : View.VISIBLE);
                return;
            case 2:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Resets the normal background, since a recycled holder may still carry the drag
                // highlight set in onSelectedChanged.
                setItemBackground(holder, R.color.setting_order_item_bg);
                String categoryName = getItem(position).category.cateName;
                int cateId = getItem(position).category.cateId;
                // SparseIntArray.get returns 0 for a missing key, so a nameless row uses the
                // mapped resource only when one exists; otherwise the empty name is shown as is.
                if (TextUtils.isEmpty(categoryName) && this.categoryNameResIds.get(cateId) != 0) {
                    itemHolder.titleView.setText(this.categoryNameResIds.get(cateId));
                } else {
                    itemHolder.titleView.setText(categoryName);
                }
                itemHolder.titleView.setSelected(true);
                // Listeners capture this holder, and positions are read at event time through
                // getAdapterPosition, so they stay correct after rows move.
                itemHolder.dragHandle.setOnTouchListener((v, e) -> onDragTouch(holder, v, e));
                android.view.View.OnClickListener onClickListener = view -> onDeleteClick(itemHolder, view);
                itemHolder.deleteButton.setOnClickListener(onClickListener);
                return;
            default:
                return;
        }
    }

    @SensorsDataInstrumented
    private void onAddClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (this.callback != null) {
            this.callback.onAddClicked();
        }
    }

    private boolean onDragTouch(RecyclerView.ViewHolder holder, View view, MotionEvent event) {
        // Start dragging as soon as the drag handle is pressed
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper = this.itemTouchHelper;
            itemTouchHelper.startDrag(holder);
        }
        // Returning false leaves the touch unconsumed for the handle view.
        return false;
    }

    private void onDeleteClick(ItemViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // A displayed row (above the hidden title) cannot be removed when it is the last displayed
        // category; hidden rows are always passed to the callback.
        if (position < getHiddenTitlePosition() && hasMinCategories()) {
            Toast.makeText(this.context.getApplicationContext(), R.string.all_apps_setting_min_category_limit, Toast.LENGTH_SHORT).show();
        } else {
            this.callback.onCategoryRemoved(position, getItem(position).category);
        }
    }

    /**
     * Returns the holder only when the position is in range and currently laid out by the layout
     * manager; off-screen or out-of-range positions give null.
     */
    RecyclerView.ViewHolder getViewHolder(int position, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (position >= 0 && position < getItemCount()) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                return parent.getChildViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).itemType;
    }

    /**
     * Index of the hidden title in items; rows above it are displayed, rows below hidden. indexOf
     * gives -1 if the title is not in items.
     */
    public final int getHiddenTitlePosition() {
        return this.items.indexOf(this.hiddenTitleItem);
    }

    /**
     * True when exactly two rows precede the hidden title; with the display title at index 0 that
     * is one displayed category, e.g. [display title, A, hidden title, B] gives index 2.
     */
    final boolean hasMinCategories() {
        return getHiddenTitlePosition() == 2;
    }

    /**
     * Returns null for positions outside items, which canDropOver relies on.
     */
    public final ListItem getItem(int position) {
        if (position < 0 || position >= this.items.size() || this.items == null) {
            return null;
        }
        return this.items.get(position);
    }

    /**
     * Only category rows get a background; title holders are left unchanged.
     */
    static void setItemBackground(RecyclerView.ViewHolder holder, int backgroundResId) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).setBackgroundRes(backgroundResId);
        }
    }

    public interface CategoryOrderCallback {
        void onAddClicked();

        /**
         * Called after each drag ends with the categories whose isEnable is true and those whose
         * isEnable is false, each in list order.
         */
        void onCategoriesChanged(List<Category> displayCategories, List<Category> hiddenCategories);

        void onCategoryRemoved(int position, Category category);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TypefaceIconView dragHandle;
        View deleteButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_name);
            this.dragHandle = (TypefaceIconView) itemView.findViewById(R.id.drag);
            this.deleteButton = itemView.findViewById(R.id.btn_del);
        }

        public final void setBackgroundRes(int backgroundResId) {
            this.itemView.setBackgroundResource(backgroundResId);
        }
    }

    public static final class TitleViewHolder extends RecyclerView.ViewHolder {
        View addButton;
        TextView titleView;
        View gapView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.addButton = itemView.findViewById(R.id.btn_add);
            this.titleView = (TextView) itemView.findViewById(R.id.title_name);
            this.gapView = itemView.findViewById(R.id.gap);
        }
    }

    /**
     * Drives drag-to-reorder for the list; isDragging and hasShownLimitToast last for one drag and
     * are reset in clearView.
     */
    final class ItemTouchCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
        boolean hasShownLimitToast = false;
        boolean isDragging = false;

        public ItemTouchCallback() {
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Title rows never move, and while a drag is active no other holder can start one;
            // other rows may move up or down (3 is UP plus DOWN) and swiping is off.
            return (viewHolder.getItemViewType() == 0 || this.isDragging) ? makeMovementFlags(0, 0) : makeMovementFlags(3, 0);
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // With only one displayed category left, that category cannot be moved; if the target
            // lies in the hidden section the limit toast is shown once per drag.
            if (CategoryOrderAdapter.this.hasMinCategories() && fromPosition < CategoryOrderAdapter.this.getHiddenTitlePosition()) {
                if (toPosition >= CategoryOrderAdapter.this.getHiddenTitlePosition() && !this.hasShownLimitToast) {
                    this.hasShownLimitToast = true;
                    Toast.makeText(CategoryOrderAdapter.this.context.getApplicationContext(), CategoryOrderAdapter.this.context.getResources().getString(R.string.all_apps_setting_min_category_limit), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            int i;
            // Adjacent swaps shift the rows in between by one: moving from 1 to 4 swaps (1,2),
            // (2,3), (3,4), so the dragged row lands at 4 and rows 2 to 4 move up.
            if (fromPosition < toPosition) {
                i = fromPosition;
                while (i < toPosition) {
                    Collections.swap(CategoryOrderAdapter.this.items, i, i + 1);
                    i++;
                }
            } else {
                i = fromPosition;
                while (i > toPosition) {
                    Collections.swap(CategoryOrderAdapter.this.items, i, i - 1);
                    i--;
                }
            }
            // Tells the list about the move so the views follow the new order during the drag.
            CategoryOrderAdapter.this.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Any non-idle state (0 is idle) marks a drag in progress and highlights the picked-up
            // row.
            if (actionState != 0) {
                this.isDragging = true;
                CategoryOrderAdapter.setItemBackground(viewHolder, R.color.order_setting_item_not_show_bg);
            }
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            this.hasShownLimitToast = false;
            this.isDragging = false;
            // The section is decided by the final position relative to the hidden title: after it
            // means hidden.
            boolean isHidden = viewHolder.getAdapterPosition() > CategoryOrderAdapter.this.getHiddenTitlePosition();
            CategoryOrderAdapter.setItemBackground(viewHolder, R.color.setting_order_item_bg);
            CategoryOrderAdapter.this.items.get(viewHolder.getAdapterPosition()).category.isEnable = !isHidden;
            // Works on a copy of items; fromIterable with no scheduler emits synchronously, so
            // both lists are filled before the callback below runs.
            List<ListItem> items = new ArrayList(CategoryOrderAdapter.this.items);
            List<Category> enabledCategories = new ArrayList();
            List<Category> allCategories = new ArrayList();
            Observable.fromIterable(items).filter((Predicate<ListItem>) listItem -> CategoryOrderAdapter.hasCategory(listItem)).map(listItem -> CategoryOrderAdapter.getCategory(listItem)).subscribe(category -> CategoryOrderAdapter.distributeCategory(enabledCategories, allCategories, category));
            if (CategoryOrderAdapter.this.callback != null) {
                CategoryOrderAdapter.this.callback.onCategoriesChanged(enabledCategories, allCategories);
            }
        }

        @Override
        public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int adapterPosition = target.getAdapterPosition();
            ListItem item = CategoryOrderAdapter.this.getItem(adapterPosition);
            if (item == null) {
                return false;
            }
            if (item == CategoryOrderAdapter.this.displayTitleItem) {
                return false;
            }
            return super.canDropOver(recyclerView, current, target);
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    private static boolean hasCategory(ListItem item) {
        return item.category != null;
    }

    private static Category getCategory(ListItem item) {
        return item.category;
    }

    /**
     * Puts enabled categories in the first list and all others in the second.
     */
    private static void distributeCategory(List<Category> enabledCategories, List<Category> allCategories, Category category) {
        if (category.isEnable) {
            enabledCategories.add(category);
        } else {
            allCategories.add(category);
        }
    }
}
