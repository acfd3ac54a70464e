/*
 * Lists shortcut groups (ShortcutParent) as cards, each with a header and a nested grid of its
 * ShortcutItems, plus one add-app button row after them. setData works on an io thread: it drops
 * groups and items belonging to apps that hiddenAppsSource reports hidden, then sorts the rest
 * with ShortcutParentComparator. On the main thread it stores the result in parents and refreshes.
 * Binding asks ShortcutCardManager for its current items and uses ShortcutUtil.filterItems to
 * choose what each card's child ShortcutAdapter shows. itemListener and countListener must be set
 * before holders are created, because card holders capture them at construction.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel.ShortcutParent;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutCardManager;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutParentComparator;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShortcutCardAdapter extends RecyclerView.Adapter<ShortcutCardAdapter.BaseViewHolder> {
    public View.OnClickListener addClickListener;
    public ShortcutAdapter.ItemLimitChecker countListener;
    public ShortcutAdapter.ChangeListener itemListener;
    public ShortcutsProvider hiddenAppsSource;
    private Context context;
    private ShortcutParentComparator comparator;
    private LayoutInflater inflater;
    private CompositeDisposable disposables;
    public ShortcutCardAdapter(Context c, CompositeDisposable disposables) {
        inflater = LayoutInflater.from(c);
        context = c;
        comparator = new ShortcutParentComparator(context);
        // Fetched once here, and when it is null setData skips hidden-app filtering.
        hiddenAppsSource = AssistHolderController.getInstance().getCardHolder();
        this.disposables = disposables;
    }

    /**
     * The passed list itself is pruned, sorted and then kept as parents. Its groups' item arrays
     * are also pruned in place.
     */
    public final void setData(List<ShortcutParent> data) {
        "setData == >".concat(String.valueOf(data));
        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        new StringBuilder("sort end == > ").append(end - start);
        Observable.create((ObservableOnSubscribe<List<ShortcutParent>>) emit -> {
            List<ShortcutParent> temp = new ArrayList<>();
            if (hiddenAppsSource != null) {
                // Each hidden component triggers a full pass over data. A group may be queued in
                // temp more than once, which removeAll tolerates.
                Observable.fromIterable(hiddenAppsSource.getHiddenApps()).subscribe(cn -> removeHiddenPackage(data, temp, cn));
            }
            // Removal waits until every pass is done, so data is not changed while those passes
            // iterate it.
            data.removeAll(temp);
            Collections.sort(data, comparator);

            emit.onNext(data);
            emit.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposingObserver(disposables) {
            @Override
            public void onNext(Object o) {
                List<ShortcutParent> listShortcutParent = (List<ShortcutParent>) o;
                super.onNext(listShortcutParent);
                // parents is replaced only here, on the main thread. notifyDataSetChanged then
                // recomputes the count and view types.
                parents = listShortcutParent;
                ShortcutCardAdapter.this.notifyDataSetChanged();
            }
        });
    }

    // Collects parents and items that belong to the hidden app's package so they can be removed.
    private void removeHiddenPackage(List<ShortcutParent> dataHolder, List<ShortcutParent> temp, ComponentName removed) {
        // A group whose own packageName matches the hidden package is queued whole and skipped by
        // the item scan. Other groups lose their matching items.
        Observable.fromIterable(dataHolder).filter(parent -> {
            if (!TextUtils.isEmpty(parent.packageName) && parent.packageName.equals(removed.getPackageName())) {
                temp.add(parent);
                return false;
            }
            return true;
        }).subscribe(parent -> {
                    List<ShortcutItem> temp2 = new ArrayList<>();

                    if (parent.array != null){
                        Observable.fromIterable(parent.array).subscribe(shortcutItem -> {
                            // Shortcut-type items are matched by the package of the intent
                            // ShortcutUtil builds for them, and other items by their own
                            // packageName. An item with no built intent is kept.
                            if (ShortcutUtil.isShortcutItem(shortcutItem)) {
                                Intent shortcutIntent = ShortcutUtil.buildIntent(context, shortcutItem);
                                if (shortcutIntent != null && removed.getPackageName().equals(shortcutIntent.getPackage())) {
                                    temp2.add(shortcutItem);
                                }
                            } else {
                                if (!TextUtils.isEmpty(shortcutItem.getPackageName()) && removed.getPackageName().equals(shortcutItem.getPackageName())) {
                                    temp2.add(shortcutItem);
                                }
                            }
                        });
                        parent.array.removeAll(temp2);
                    }

                    // A group left with an empty array, or that already had one, is queued for
                    // removal, while a null array keeps the group.
                    if (parent.array != null && parent.array.isEmpty()) {
                        temp.add(parent);
                    }
                }
        );
    }

    @Override
    public BaseViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the add-app button, and any other value gets a card holder.
        if (viewType == 1) {
            View headerView = inflater.inflate(R.layout.ms_pick_app_btn, parent, false);
            return new AddAppViewHolder(headerView);
        } else {
            View childrenView = inflater.inflate(R.layout.ms_shortcut_edit_allapps_item_view, parent, false);
            return new ShortcutCardViewHolder(childrenView, itemListener, countListener, disposables);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ShortcutCardViewHolder) {
            // Positions reaching here are below parents.size(), since getItemViewType gives type 1
            // both to position == size and to the empty case.
            ShortcutParent entity = parents.get(position);
            if (null != entity) {
                ShortcutCardViewHolder cardHolder = (ShortcutCardViewHolder) holder;
                String name = ShortcutUtil.getParentTitle(holder.itemView.getContext(), entity);
                if (cardHolder.headerTitle != null) {
                    cardHolder.headerTitle.setText(name);
                }
                Drawable iconDrawable = ShortcutUtil.getParentIcon(holder.itemView.getContext(), entity);
                if (cardHolder.headerIcon != null) {
                    cardHolder.headerIcon.setImageDrawable(iconDrawable);
                }
                // The manager's item list is fetched on every bind, so a card reflects its state
                // at bind time.
                List<ShortcutItem> appLists = ShortcutCardManager.InstanceHolder.getInstance().getItems(context);
                List<ShortcutItem> items = ShortcutUtil.filterItems(entity.array, appLists);
                "updateChildren: ".concat(String.valueOf(items));
                // A null result from filterItems changes neither the grid's nor the empty text's
                // visibility.
                if (items != null) {
                    if (!items.isEmpty()) {
                        if (cardHolder.childrenList != null && cardHolder.childAdapter != null) {
                            cardHolder.childAdapter.updateItems(items);
                            cardHolder.childrenList.setVisibility(View.VISIBLE);
                        }
                        if (cardHolder.emptyText != null) {
                            cardHolder.emptyText.setVisibility(View.GONE);
                        }
                        return;
                    }
                    cardHolder.showEmptyState();
                }
            }
        } else {
            // addClickListener is read at bind time, so setting it later takes effect on the next
            // bind.
            holder.itemView.setOnClickListener(addClickListener);
        }
    }

    /**
     * Stays null until the first setData result arrives, and both counting methods treat null like
     * empty.
     */
    List<ShortcutParent> parents;


    @Override
    public int getItemCount() {
        // With no groups only the add button shows, so the count is 1, while three groups give a
        // count of 4.
        if (parents == null || parents.size() == 0) {
            return 1;
        } else {
            // add one for the footer pick-app button.
            return parents.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with three groups positions 0 to 2 return 2 for cards and position 3
        // returns 1 for the button.
        if (parents == null || parents.size() == 0) {
            return 1;
        } else if (parents.size() == position) {
            return 1;
        }
        return 2;
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    public final static class AddAppViewHolder extends BaseViewHolder {
        public AddAppViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final static class ShortcutCardViewHolder extends BaseViewHolder {
        ImageView headerIcon;
        TextView headerTitle;
        RecyclerView childrenList;
        TextView emptyText;
        ShortcutAdapter childAdapter;

        public ShortcutCardViewHolder(View itemView,
                                      final ShortcutAdapter.ChangeListener l,
                                      ShortcutAdapter.ItemLimitChecker countListener,
                                      CompositeDisposable disposables) {
            super(itemView);
            headerIcon = itemView.findViewById(R.id.header_icon);
            headerTitle = itemView.findViewById(R.id.header_title);
            childrenList = itemView.findViewById(R.id.children);
            emptyText = itemView.findViewById(R.id.empty_text);

            int spanCount = itemView.getContext().getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), spanCount);
            childrenList.setLayoutManager(layoutManager);
            childAdapter = new ShortcutAdapter(itemView.getContext(), ShortcutAdapter.Mode.ADD_GRILD, disposables);
            childAdapter.limitChecker = countListener;
            childAdapter.lightMode = SystemUtil.isLauncherInDarkMode();
            // Every callback still reaches the outer listener. After an add, a child adapter left
            // with no data switches the card to its empty state.
            childAdapter.changeListener = new DelegatingItemListener(l){
                @Override
                public void onItemAdded(int position, ShortcutItem item) {
                    super.onItemAdded(position, item);
                    // This check runs after forwarding, so the outer listener sees the add first.
                    if (childAdapter.getDataSize() == 0){
                        showEmptyState();
                    }
                }
            };
            childrenList.setAdapter(childAdapter);
        }

        /**
         * Either view may be missing from the inflated layout, hence the null checks.
         */
        public void showEmptyState() {
            if (childrenList != null) {
                childrenList.setVisibility(View.GONE);
            }
            if (emptyText != null) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Forwards each callback to the delegate, which is the adapter's itemListener, so a
         * callback with a null listener throws NullPointerException. Only onItemAdded is left open
         * to override.
         */
        class DelegatingItemListener extends ShortcutAdapter.ChangeListener {
            private ShortcutAdapter.ChangeListener delegate;

            public DelegatingItemListener(ShortcutAdapter.ChangeListener delegate) {
                this.delegate = delegate;
            }

            @Override
            public final void onItemRemoved(int position, ShortcutItem item) {
                delegate.onItemRemoved(position, item);
            }

            @Override
            public void onItemAdded(int position, ShortcutItem item) {
                delegate.onItemAdded(position, item);
            }

            @Override
            public final void onItemsChanged(List<ShortcutItem> items) {
                delegate.onItemsChanged(items);
            }
        }
    }
}
