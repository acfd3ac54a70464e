/*
 * Card that shows the user's selected shortcuts in a grid. bindHeaderViews creates the grid and
 * its ShortcutAdapter, with the column count taken from a resource. fetchData reads the items from
 * the ShortcutCardManager singleton, and onDataLoaded passes them to the adapter. onShow registers
 * refresh with the manager so edits made in ShortcutSettingActivity redraw the card. onUpdate
 * drops that registration and the adapter's pending work. Changing the card's settings opens
 * ShortcutSettingActivity.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.ShortcutAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.DataChangeListener;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.view.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShortCutCardView extends BaseView<List<ShortcutItem>> {
    private RecyclerView recyclerView;
    private ShortcutAdapter adapter;
    private int gridNumber;
    /**
     * Shared with the adapter so onUpdate can cancel all of its pending work at once.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * A strong reference to the callback given to the manager in onShow. Without it, only the weak
     * reference would remain and the callback could be collected, so refresh would stop firing.
     */
    private DataChangeListener listener;

    public ShortCutCardView(Context context) {
        super(context);
    }

    public ShortCutCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindHeaderViews() {
        super.bindHeaderViews();
        recyclerView = (RecyclerView) findViewById(R.id.shortcut_recyclerview);
        gridNumber = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        GridLayoutManager layout = new GridLayoutManager(getContext(), gridNumber);
        recyclerView.setLayoutManager(layout);

        disposables = new io.reactivex.disposables.CompositeDisposable();
        adapter = new ShortcutAdapter(getContext(), disposables);
        adapter.lightMode = SystemUtil.isLauncherInDarkMode();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final List<ShortcutItem> fetchData() {
        // Reads the items synchronously from the manager, using this view's context.
        return ShortcutCardManager.InstanceHolder.getInstance().getItems(getContext());
    }

    @Override
    public final void onDataLoaded(List<ShortcutItem> data) {
        super.onDataLoaded(data);
        adapter.updateItems(data);
    }

    @Override
    public final void onSettingsChanged() {
        super.onSettingsChanged();
        ShortcutSettingActivity.launch(getContext());
    }

    @Override
    public final void onHide() {
        super.onHide();
        // Starts the base class's background load whenever the card is hidden.
        loadInBackground();
    }

    @Override
    public View getContentView() {
        // Returns no separate content view.
        return null;
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final void onClose() {
        super.onClose();
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        ShortcutCardManager manager = ShortcutCardManager.InstanceHolder.getInstance();
        // Clears the manager's weak reference only while it still points at a live listener, which
        // stops refresh calls until onShow registers again.
        if (manager.listenerRef != null && manager.listenerRef.get() != null) {
            manager.listenerRef.clear();
        }
        // clear() disposes the current work but keeps the container usable for later
        // subscriptions.
        disposables.clear();
    }

    /**
     * The change code is ignored; any notification reloads all items on the calling thread and
     * rebinds them.
     */
    private void refresh(int update) {
        List<ShortcutItem> items = fetchData();
        onDataLoaded(items);
    }

    @Override
    public final void onShow() {
        listener = this::refresh;
        // the manager keeps the listener only weakly
        ShortcutCardManager.InstanceHolder.getInstance().listenerRef = new WeakReference<>(listener);
    }
}
