/*
 * RecyclerView adapter that lays shortcut items out in a grid and behaves according to Mode.
 * DISPLAY shows launchable icons, sometimes with a trailing edit item; DEL_EDIT pads the grid to
 * gridSize with empty cells and offers remove actions; ADD_GRILD offers add actions. In DISPLAY
 * and DEL_EDIT, updateItems filters the incoming list on an io thread and hands the result to
 * replaceItems on the main thread. Add and remove taps take the item out of this adapter's list
 * and report it through changeListener, gated by limitChecker. Drag moves arrive through
 * onSizeChanged.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutCardManager;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutIconParent;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutTouchCallback;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.cards.shortcut.view.ClearCacheButton;
import com.mi.android.pocolauncher.assistant.interfaces.SizeChangeListener;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.widget.CircleProgressBar;
import com.mi.android.pocolauncher.assistant.widget.GadgetClearView;
import com.mi.android.pocolauncher.assistant.widget.GadgetClearClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShortcutAdapter extends RecyclerView.Adapter implements SizeChangeListener {
    /**
     * The adapter's own backing list. replaceItems copies into it, but onSizeChanged hands this
     * same list object to onItemsChanged.
     */
    private List<ShortcutItem> items = new ArrayList<>();
    private final Context context;
    /**
     * Chooses the dark text colour and the dark empty-cell drawable; the constructor sets it to
     * true. When lightMode is true it overrides this for text colour only.
     */
    public boolean darkMode;
    private Mode mode = Mode.DISPLAY;
    private LayoutInflater inflater;
    private CompositeDisposable disposables;
    /**
     * Twice the grid-number integer resource, so a resource value of 4 gives 8. It fixes the
     * DEL_EDIT cell count and the isFull threshold.
     */
    private int gridSize;
    public ChangeListener changeListener;
    public ItemLimitChecker limitChecker;
    public boolean lightMode;

    /**
     * True only when the list holds exactly gridSize entries, counting any appended edit item.
     */
    public final boolean isFull() {
        return items != null && items.size() == gridSize;
    }

    public final int getDataSize() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }


    /**
     * Both defaults return false, so a checker that does not override them makes every add and
     * remove tap show the refusal toast. A null limitChecker allows both.
     */
    public static class ItemLimitChecker {

        public boolean canAddItem() {
            return false;
        }

        public boolean canRemoveItem() {
            return false;
        }

    }

    public ShortcutAdapter(Context context, CompositeDisposable disposables) {
        this(context, Mode.DISPLAY, disposables);
    }

    public ShortcutAdapter(Context context, Mode mode,
                           CompositeDisposable disposables) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
        darkMode = true;
        this.disposables = disposables;
        gridSize = context.getResources().getInteger(R.integer.ms_integer_shortcut_grid_number) * 2;
    }

    /**
     * Also wires drag support: the touch callback reports moves to this adapter's onSizeChanged,
     * and the RecyclerView's item animator is cleared.
     */
    public ShortcutAdapter(Context context, Mode mode,
                           CompositeDisposable disposables,
                           RecyclerView recyclerView) {
        this(context, mode, disposables);
        ShortcutTouchCallback callback = new ShortcutTouchCallback();
        callback.moveListener = this;
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        recyclerView.setItemAnimator(null);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * In DISPLAY and DEL_EDIT the passed list is changed in place, because filtered items are
     * removed from it. The adapter updates later on the main thread, so it still shows the old
     * data when this returns. ADD_GRILD replaces synchronously and without filtering.
     */
    public final void updateItems(final List<ShortcutItem> items) {
        if (mode == Mode.DISPLAY || mode == Mode.DEL_EDIT) {
            loadItemsObservable(context, items)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposingObserver(disposables) {
                        @Override
                        public final void onNext(Object visibleItems) {
                            replaceItems((List<ShortcutItem>) visibleItems);
                        }

                    });
        } else {
            replaceItems(items);
        }
    }

    /**
     * Clearing and then copying keeps the caller's list separate from the adapter. The edit item
     * is appended after the copy, and a full rebind follows.
     */
    final void replaceItems(List<ShortcutItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        appendEditItem(this.items);
        notifyDataSetChanged();
    }

    /**
     * Appends the edit placeholder only in DISPLAY, only when the list is non-empty and only when
     * its size is neither half of gridSize nor gridSize. With gridSize 8, a list of 3 becomes 4,
     * while lists of 0, 4 or 8 stay unchanged. The items parameter is this.items here, so both
     * size checks read the same list.
     */
    private void appendEditItem(List<ShortcutItem> items) {
        if (mode == Mode.DISPLAY && items.size() > 0 && items.size() != gridSize / 2
                && this.items.size() != gridSize) {
            ShortcutItem item = new ShortcutItem();
            item.setLabelResName("shortcut_item_edit");
            items.add(item);
        }
    }

    private Observable<List<ShortcutItem>> loadItemsObservable(
            final Context context,
            final List<ShortcutItem> items) {
        return Observable.create(emitter ->
                filterVisibleItems(context, items, emitter));
    }

    /**
     * Runs on the io thread. Removals are collected into goners first and removed in one pass
     * afterwards, so the lists being walked are not changed mid-iteration. The removed items are
     * also passed to ShortcutCardManager, then the trimmed list is emitted once and the stream
     * completes.
     */
    private void filterVisibleItems(Context context,
                                    List<ShortcutItem> items,
                                    ObservableEmitter<List<ShortcutItem>> emitter) {
        List<ShortcutItem> goners = new ArrayList<>();
        // Checks install state using each item's package name as given; items with an empty
        // package name are never removed by this step.
        Observable.fromIterable(items)
                .subscribe(item -> addIfInstalled(context, goners, item));
        // Without a card holder only the install check applies.
        ShortcutsProvider provider = AssistHolderController.getInstance().getCardHolder();
        if (provider != null) {
            List<ComponentName> hidden = provider.getHiddenApps();
            Observable.fromIterable(hidden)
                    .subscribe(name -> filterHiddenApps(items, context, goners, name));
        }
        items.removeAll(goners);
        ShortcutCardManager.InstanceHolder.getInstance().removeItemsForPackages(context, goners);
        emitter.onNext(items);
        emitter.onComplete();
    }

    private static void addIfInstalled(Context context, List<ShortcutItem> goners, ShortcutItem item) {
        if (!TextUtils.isEmpty(item.getPackageName())) {
            if (!PackageUtils.isAppInstalled(context, item.getPackageName())) {
                goners.add(item);
            }
        }
    }

    private static void filterHiddenApps(List<ShortcutItem> items, Context context,
                                         List<ShortcutItem> goners, ComponentName name) {
        // For one hidden component, marks every item whose package matches it. resolvePackage runs
        // first, so invoking calendar items are compared by the package of their calendar intent.
        // Errors go to onError, which ignores them.
        Observable.fromIterable(items)
                .map(originItem -> resolvePackage(context, originItem))
                .filter(item -> hasPackageName(item))
                .subscribe(item ->
                        addIfSamePackage(name, goners, item), ShortcutAdapter::onError);
    }

    /**
     * Changes the item itself: an invoking calendar item takes the package of the intent built by
     * createCalendarIntent, and keeps that package after filtering. Other items pass through
     * unchanged.
     */
    private static ShortcutItem resolvePackage(Context context, ShortcutItem item) {
        if (item.isInvoking() && ShortcutUtil.isCalendarItem(item)) {
            Intent intent = ShortcutUtil.createCalendarIntent(context, item);
            if (intent != null) {
                item.setPackageName(intent.getPackage());
            }
        }
        return item;
    }

    private static void onError(Throwable throwable) {
    }

    /**
     * Only null is rejected; an empty string passes.
     */
    private static boolean hasPackageName(ShortcutItem item) {
        return !(item.getPackageName() == null);
    }

    private static void addIfSamePackage(ComponentName name, List<ShortcutItem> goners, ShortcutItem item) {
        if (name.getPackageName().equals(item.getPackageName())) {
            goners.add(item);
        }
    }

    /**
     * Appends at the end and notifies only that position, without running appendEditItem or any
     * filtering.
     */
    public final void addItem(ShortcutItem item) {
        items.add(item);
        int position = items.size() - 1;
        notifyItemInserted(position);
    }

    /**
     * lightMode wins over darkMode. When neither is set, the light-text colour list is used.
     */
    private ColorStateList getTextColor() {
        new StringBuilder("getTextColorForLightMode: ").append(lightMode);
        if (lightMode) {
            return context.getResources().getColorStateList(R.color.ms_main_text_light);
        }
        if (darkMode) {
            return context.getResources().getColorStateList(R.color.ms_main_text_dark);
        }
        return context.getResources().getColorStateList(R.color.ms_main_text_light);
    }

    public enum Mode {
        DISPLAY,
        DEL_EDIT,
        ADD_GRILD
    }

    /**
     * Branches on view type: 1 is a normal icon item, 4 an empty cell for positions past the list
     * end, 3 a widget chosen by tag and 5 an add cell. Any other type only gets its title colour
     * set.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                                       int position) {
        ShortcutViewHolder viewHolder = (ShortcutViewHolder) holder;
        new StringBuilder("onBindViewHolder() called with:").append(viewHolder.getItemViewType()).append(" holder = [").append(viewHolder.itemView).append("], position = [").append(position).append("]");
        int itemType = viewHolder.getItemViewType();
        // A null item leaves the holder as it was, apart from the shared title colour set at the
        // end.
        if (itemType == 1) {
            ShortcutItem item = items.get(position);
            if (item != null) {
                String label = ShortcutUtil.getItemLabel(context, item);
                Drawable icon = ShortcutUtil.getItemIcon(context, item);
                viewHolder.title.setText(label);
                viewHolder.title.setVisibility(View.VISIBLE);
                if (icon != null) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.icon.setImageDrawable(icon);
                }
                // The widget container is hidden so that a recycled holder which last showed a
                // widget goes back to the plain icon.
                viewHolder.iconContainer.setVisibility(View.GONE);
                if (mode == Mode.DISPLAY) {
                    // Only DISPLAY launches on tap; the other modes show the add or remove action
                    // instead.
                    viewHolder.icon.setOnClickListener((v) -> onItemClick(item, viewHolder, v));
                    viewHolder.actionIcon.setVisibility(View.GONE);
                } else {
                    bindEditActions(viewHolder);
                }
            }
        } else if (itemType == 4) {
            // Empty cell: no title, no action and not clickable. Its drawable follows darkMode
            // only, not lightMode.
            int emptyIcon = darkMode ? R.drawable.ms_shortcut_edit_item_empty_view : R.drawable.ms_shortcut_edit_item_empty_view_light;
            viewHolder.icon.setImageResource(emptyIcon);
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.actionIcon.setVisibility(View.GONE);
            viewHolder.itemView.setClickable(false);
            viewHolder.iconContainer.setVisibility(View.GONE);
        } else if (itemType == 3) {
            ShortcutItem item = items.get(position);
            if (item != null) {
                FrameLayout container = viewHolder.itemView.findViewById(R.id.icon_container);
                Context context = container.getContext();
                // This is the ui package's ShortcutViewHolder, a different class from the nested
                // holder below. It carries either a widget view with an optional label, or an icon
                // and text.
                com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutViewHolder shortcutViewHolder = null;
                // Widget items are matched by tag; only "clean_up_power" and "clear_cache" are
                // recognised.
                if (!TextUtils.isEmpty(item.getTag())) {
                    if (item.getTag().equals("clean_up_power")) {
                        shortcutViewHolder = new com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutViewHolder();
                        GadgetClearView memoryPowerView = new GadgetClearView(context);
                        // Set up the memory clean-up gadget
                        memoryPowerView.emptyMessage = memoryPowerView.context.getResources().getString(R.string.ms_memory_clear_nothing_result);
                        memoryPowerView.resultFormat = memoryPowerView.context.getResources().getString(R.string.ms_memory_clear_result);
                        View rootView = memoryPowerView.rootView;
                        memoryPowerView.icon = (ImageView) rootView.findViewById(R.id.background);
                        memoryPowerView.icon.setBackground(GadgetClearView.loadDrawable(memoryPowerView.context, R.drawable.ms_gadget_clear_bg));
                        memoryPowerView.progressBar = (CircleProgressBar) rootView.findViewById(R.id.bar);
                        memoryPowerView.progressBar.setOnTouchListener(memoryPowerView);
                        Resources resources = memoryPowerView.context.getResources();
                        memoryPowerView.icon.setImageDrawable(resources.getDrawable(R.drawable.ms_gadget_power_clear_fore_normal));
                        memoryPowerView.label = (TextView) rootView.findViewById(R.id.id_percent);
                        memoryPowerView.progressBar.setOnClickListener(new GadgetClearClickListener(memoryPowerView));
                        // The bar maximum is getTotalPhysicalMemory() divided by 1048576 (2^20),
                        // and progress is that maximum minus getFreeMemory(). For example, a total
                        // of 4294967296 gives 4096, and a free value of 1024 then gives progress
                        // 3072.
                        memoryPowerView.initialFreeMemory = (int) (memoryPowerView.getTotalPhysicalMemory() / 1048576L);
                        memoryPowerView.progressBar.setMax(memoryPowerView.initialFreeMemory);
                        int freeMemory = memoryPowerView.getFreeMemory();
                        memoryPowerView.memoryCap = memoryPowerView.initialFreeMemory - freeMemory;
                        memoryPowerView.progressBar.setProgress(memoryPowerView.memoryCap);
                        memoryPowerView.updateLabel();
                        shortcutViewHolder.view = memoryPowerView;
                        shortcutViewHolder.textView = memoryPowerView.getLabel();
                    } else if (item.getTag().equals("clear_cache")) {
                        ClearCacheButton clearCacheButton = new ClearCacheButton(context);
                        clearCacheButton.initView();
                        shortcutViewHolder = new com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutViewHolder(clearCacheButton, clearCacheButton.getLabel());
                    }
                }
                // An unknown or empty tag removes the item through ShortcutCardManager and then
                // throws, so binding fails for that position.
                if (shortcutViewHolder == null) {
                    ShortcutCardManager.InstanceHolder.getInstance().removeItem(context, item);
                    throw new RuntimeException("cannot find widget view");
                }
                if (shortcutViewHolder.view != null) {
                    // Earlier children are removed first so a recycled holder does not end up with
                    // two widget views. This container is found by the same id as iconContainer.
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    // A widget with its own label TextView gets the text colour there; otherwise
                    // its text, if any, goes to the holder's title.
                    if (shortcutViewHolder.textView != null) {
                        shortcutViewHolder.textView.setTextColor(getTextColor());
                    } else if (!TextUtils.isEmpty(shortcutViewHolder.text)) {
                        viewHolder.title.setTextColor(getTextColor());
                        viewHolder.title.setText(shortcutViewHolder.text);
                        viewHolder.title.setVisibility(View.VISIBLE);
                    }
                    viewHolder.iconContainer.addView(shortcutViewHolder.view);
                    viewHolder.iconContainer.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.GONE);
                } else {
                    viewHolder.iconContainer.setVisibility(View.GONE);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.icon.setImageDrawable(shortcutViewHolder.icon);
                    viewHolder.title.setText(shortcutViewHolder.text);
                    viewHolder.title.setVisibility(View.VISIBLE);
                }
                // Both branches set the title colour themselves and return, skipping the shared
                // colour step at the end.
                if (mode == Mode.DISPLAY) {
                    viewHolder.actionIcon.setVisibility(View.GONE);
                    ColorStateList textColor = getTextColor();
                    viewHolder.title.setTextColor(textColor);
                    return;
                }
                bindEditActions(viewHolder);
                ColorStateList textColor = getTextColor();
                viewHolder.title.setTextColor(textColor);
                return;
            }
        } else {
            // Add cell: the add drawable is passed through applyMiuiIconStyle, and a tap opens
            // ShortcutSettingActivity.
            if (itemType == 5) {
                viewHolder.actionIcon.setVisibility(View.GONE);
                Drawable add = viewHolder.itemView.getResources().getDrawable(R.drawable.ms_launch_add, null);
                viewHolder.icon.setImageDrawable(ShortcutUtil.applyMiuiIconStyle(add));
                viewHolder.icon.setOnClickListener(this::onAddClick);
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.ms_other);
            }

        }
        ColorStateList textColor = getTextColor();
        viewHolder.title.setTextColor(textColor);
    }

    /**
     * Records the click with the Sensors Data tracker before the settings screen is launched.
     */
    @SensorsDataInstrumented
    private void onAddClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        ShortcutSettingActivity.launch(context);
    }

    /**
     * Every view type inflates the same layout; onBindViewHolder shows or hides its parts per
     * type.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View itemView = inflater.inflate(R.layout.ms_card_shortcut_item_view, parent, false);
        ShortcutViewHolder viewHolder = new ShortcutViewHolder(itemView);
        if (!SystemUtil.isMiuiSystem()) {
            // Non-MIUI systems get extra padding around the icon
            int padding = viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.ms_icon_padding);
            viewHolder.icon.setPadding(padding, padding, padding, padding);
        }
        return viewHolder;
    }

    /**
     * Shortcut-type items are started through the card holder by package, shortcut id and user
     * handle, and nothing happens if no holder is set. All other items go to
     * ShortcutUtil.launchShortcut.
     */
    private static void onItemClick(ShortcutItem item, ShortcutViewHolder holder, View view) {
        if (item.isShortcut()) {
            ShortcutsProvider provider = AssistHolderController.getInstance().getCardHolder();
            if (provider != null) {
                provider.startShortcut(
                        holder.itemView.getContext(),
                        item.getPackageName(),
                        item.getShortcutId(),
                        item.getUserHandle());
            }
            return;
        }
        ShortcutUtil.launchShortcut(holder.itemView.getContext(), item);
    }


    /**
     * Called only outside DISPLAY: in ADD_GRILD the action adds, and in DEL_EDIT it removes. The
     * action icon is always made visible, and clicks on functionItem are switched off.
     */
    private void bindEditActions(ShortcutViewHolder holder) {
        if (mode == Mode.ADD_GRILD) {
            holder.actionIcon.setImageResource(R.drawable.ms_add_icon);
            holder.actionIcon.setOnClickListener((v) -> onAddActionClick(holder,v));
        } else if (mode == Mode.DEL_EDIT) {
            holder.actionIcon.setImageResource(R.drawable.ms_remove_icon);
            holder.actionIcon.setOnClickListener((v) -> onRemoveActionClick(holder,v));
        }
        holder.actionIcon.setVisibility(View.VISIBLE);
        holder.functionItem.setItemClickable(false);
    }
    /**
     * Adding moves the item out of this adapter: it is removed here and passed to onItemAdded
     * together with the position it had.
     */
    private void onAddActionClick(ShortcutViewHolder holder, View view) {
        if (limitChecker != null && !limitChecker.canAddItem()) {
            Toast.makeText(context, R.string.ms_can_not_add_more_item_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        int position = holder.getAdapterPosition();
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1); that value, or one past the
        // list end, is rejected here, so such a tap changes nothing.
        if (isValidPosition(position)) {
            ShortcutItem removeItem = items.remove(position);
            notifyItemRemoved(position);
            if (changeListener != null) {
                changeListener.onItemAdded(position, removeItem);
            }
        }
    }

    /**
     * Mirrors the add path but reports through onItemRemoved. In DEL_EDIT the count stays
     * gridSize, so positions past the shortened list render as empty cells.
     */
    private void onRemoveActionClick(ShortcutViewHolder holder, View view) {
        if (limitChecker != null && !limitChecker.canRemoveItem()) {
            Toast.makeText(context, R.string.ms_can_not_del_item_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        int position = holder.getAdapterPosition();
        if (isValidPosition(position)) {
            ShortcutItem removedItem = items.remove(position);
            notifyItemRemoved(position);
            if (changeListener != null) {
                changeListener.onItemRemoved(position, removedItem);
            }
        }
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    /**
     * In DEL_EDIT the count is gridSize whatever the list size. With gridSize 8 and 5 items,
     * positions 5 to 7 are empty cells, and items beyond gridSize are not shown.
     */
    @Override
    public final int getItemCount() {
        int size;
        if (items == null) {
            size = 0;
        } else if (mode == Mode.DEL_EDIT) {
            size = gridSize;
        } else {
            size = items.size();
        }
        return size;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions past the list end occur only in DEL_EDIT, where getItemCount can exceed the
        // list size.
        if (position >= items.size()) {
            return 4;
        }
        ShortcutItem item = items.get(position);
        if (item != null) {
            return ShortcutUtil.getItemType(item);
        }
        // A null entry is reported as type 1, and binding then only sets its title colour.
        return 1;
    }

    /**
     * Drag callback: moves the item at start to target by adjacent swaps, so the items in between
     * shift by one, matching notifyItemMoved. For example, start 4 and target 1 swap 4-3, 3-2 and
     * 2-1, and the old items 1 to 3 end up at 2 to 4. A move where either index is at or past the
     * list end, such as onto an empty DEL_EDIT cell, is ignored.
     */
    @Override
    public final void onSizeChanged(int start,
                                    int target) {
        new StringBuilder("onMove() called with: start = [").append(start).append("], target = [").append(target).append("]");
        if (start < items.size() && target < items.size()) {
            items.get(start);
            if (start > target) {
                for (int x = start; x > target; x--) {
                    Collections.swap(items, x, x - 1);
                }
            } else {
                for (int x = start; x < target; x++) {
                    Collections.swap(items, x, x + 1);
                }
            }
            notifyItemMoved(start, target);
            List<ShortcutItem> allCardItems = items;
            if (changeListener != null) {
                changeListener.onItemsChanged(allCardItems);
            }

        }
    }

    /**
     * Every callback has an empty body, so only overridden ones have any effect.
     */
    public static class ChangeListener {
        public void onItemAdded(int position, ShortcutItem item) {
        }

        public void onItemsChanged(List<ShortcutItem> items) {
        }

        public void onItemRemoved(int position, ShortcutItem item) {
        }

    }

    /**
     * Looks up the shared layout's parts once; every view type uses this same holder.
     */
    public static final class ShortcutViewHolder extends RecyclerView.ViewHolder {
        public ShortcutIconParent functionItem;
        public ImageView actionIcon;
        public ImageView icon;
        public TextView title;
        public FrameLayout iconContainer;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.function_name);
            actionIcon = itemView.findViewById(R.id.action_icon);
            iconContainer = itemView.findViewById(R.id.icon_container);
            functionItem = itemView.findViewById(R.id.function_item);
        }
    }

}
