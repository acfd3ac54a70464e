/*
 * Keeps the user's shortcut card list in one shared, synchronized in-memory list. The list is
 * loaded from ShortcutUtil whenever it is empty, and after each add or remove it is written back
 * as JSON through ShortcutConfig. Changes are reported to a weakly held DataChangeListener with a
 * code: 1 after an add, 2 after a remove, 4 after a reload. getShortcutParents and
 * mergeShortcutParents build per-package groups of shortcuts from the launcher's provider and
 * combine them.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsMode;
import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutConfig;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.DataChangeListener;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class ShortcutCardManager {
    /**
     * An empty list counts as not loaded, so once every item has been removed the next
     * ensureLoaded call reads the stored shortcuts again.
     */
    List<ShortcutItem> items = Collections.synchronizedList(new ArrayList<>());
    /**
     * Held weakly so the manager does not keep the listener alive; each notifier checks both a
     * null reference and a cleared referent.
     */
    WeakReference<DataChangeListener> listenerRef;

    /**
     * Read once, when the singleton is built; it may be null, so every use checks it first.
     */
    private ShortcutsProvider shortcutController = AssistHolderController.getInstance().getCardHolder();

    /**
     * The instance is built when this holder class is first initialised, which happens on the
     * first getInstance call.
     */
    public static final class InstanceHolder {
        private static final ShortcutCardManager instance = new ShortcutCardManager();
        public static ShortcutCardManager getInstance() {
            return instance;
        }
    }

    private ShortcutCardManager() {
    }

    /**
     * Returns the live shared list, not a copy, after dropping shortcut-type items the provider no
     * longer reports; callers iterating it should hold its lock. The pruning is not persisted and
     * no listener is told.
     */
    public final List<ShortcutItem> getItems(Context context) {
        synchronized (items) {
            ensureLoaded(context);
            if (items != null) {
                // An explicit iterator is used because removing through the list inside a for-each
                // loop would throw ConcurrentModificationException.
                Iterator<ShortcutItem> it = items.iterator();
                while (it.hasNext()) {
                    ShortcutItem shortcutItem = it.next();
                    if (shortcutItem != null && shortcutItem.isShortcut()) {
                        ShortcutsProvider shortcutsProvider = this.shortcutController;
                        if (shortcutsProvider != null && !shortcutsProvider.hasShorcutItem(shortcutItem.getPackageName(), shortcutItem.getShortcutId(), shortcutItem.getUserHandle())) {
                            it.remove();
                        }
                    }
                }
            }
            return items;
        }
    }

    /**
     * Drops every item whose non-empty package name matches the package of any removed item, then
     * persists the list; no listener is notified. Example: items [a.pkg/x, b.pkg/y] with removed
     * [a.pkg/z] leaves [b.pkg/y].
     */
    public final void removeItemsForPackages(Context context, List<ShortcutItem> removedItems) {
        synchronized (items) {
            ensureLoaded(context);
            List toRemove = new ArrayList();
            Observable.fromIterable(items).subscribe(shortcutItem -> {
                Observable.fromIterable(removedItems).subscribe(removedItem -> {
                    if (!TextUtils.isEmpty(shortcutItem.getPackageName())
                            && !TextUtils.isEmpty(removedItem.getPackageName())
                            && shortcutItem.getPackageName().equals(removedItem.getPackageName())) {
                        toRemove.add(shortcutItem);
                    }
                });
            });
            // If an item matches several removed entries it is added to toRemove more than once;
            // removeAll copes with that.
            items.removeAll(toRemove);
            ShortcutConfig.setUserData(GsonUtils.toJson(items));
        }
    }

    private void ensureLoaded(Context context) {
        // The lock is re-entrant, so calling this from getItems or removeItemsForPackages, which
        // already hold it, does not block.
        synchronized (items) {
            if (items.isEmpty()) {
                items.addAll(ShortcutUtil.getShortcuts(context));
            }
        }
    }

    /**
     * Finds the item through ShortcutItem equality. It persists the list and sends code 2 only
     * when the item was present.
     */
    public final void removeItem(Context context, ShortcutItem shortcutItem) {
        ensureLoaded(context);
        if (items.indexOf(shortcutItem) >= 0) {
            items.remove(shortcutItem);
            ShortcutConfig.setUserData(GsonUtils.toJson(items));
            DataChangeListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                listener.onDataChanged(2);
            }
        }
    }

    public final void addItem(Context context, ShortcutItem shortcutItem) {
        ensureLoaded(context);
        // Duplicates by equality are ignored, so nothing is persisted or notified for them; new
        // items go to the end of the list.
        if (!items.contains(shortcutItem)){
            items.add(shortcutItem);
            ShortcutConfig.setUserData(GsonUtils.toJson(items));
            DataChangeListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                listener.onDataChanged(1);
            }
        }
    }

    // Updates the stored shortcuts in the background, then reloads them on the main thread.
    public final void refreshAsync(Context context, String json) {
        // The callable returns an empty string because RxJava 2 does not allow a null emission;
        // reloadItems receives that value and ignores it.
        Observable.fromCallable((Callable<String>) () -> {
            ShortcutUtil.updateFromJson(context, json);
            return "";
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s -> {
            reloadItems(context, s);
        });
    }

    private void reloadItems(Context context, String str) {
        // Clearing first forces ensureLoaded to read the data that updateFromJson has just stored.
        items.clear();
        ensureLoaded(context);
        DataChangeListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onDataChanged(4);
        }
    }

    /**
     * Builds one parent per package in the provider's map, with one type-3 child per shortcut.
     * Parents come out in HashMap iteration order, and the result is empty when the provider or
     * its map is null.
     */
    public final List<ShortcutJsonModel.ShortcutParent> getShortcutParents() {
        ArrayList parents = new ArrayList();
        HashMap<String, ShortcutsMode> shortcutsModeHashMap = shortcutController != null ? shortcutController.getAllShortcutsMode() : null;
        if (shortcutsModeHashMap != null) {
            for (Map.Entry<String, ShortcutsMode> entry : shortcutsModeHashMap.entrySet()) {
                ShortcutJsonModel.ShortcutParent shortcutParent = new ShortcutJsonModel.ShortcutParent();
                shortcutParent.packageName = entry.getKey();
                shortcutParent.array = new ArrayList();
                for (ShortcutsMode.AppShortcutInfo appShortcutInfo : entry.getValue().shortcutInfos) {
                    ShortcutItem shortcutItem = new ShortcutItem();
                    shortcutItem.setLabel(appShortcutInfo.shortLabel);
                    shortcutItem.setShortcutId(appShortcutInfo.id);
                    shortcutItem.setPackageName(shortcutParent.packageName);
                    shortcutItem.setUserHandle(appShortcutInfo.userHandle);
                    shortcutItem.setType(3);
                    shortcutParent.array.add(shortcutItem);
                }
                parents.add(shortcutParent);
            }
        }
        return parents;
    }

    /**
     * Merges the two lists by package name and mutates both inputs. Example: list [A(x)], otherParents
     * [A(y), B(z)] gives [A(x, y), B(z)], and otherParents is left holding only B(z). otherParents must support
     * removal, and each matched parent in list needs a non-null array.
     */
    public static List<ShortcutJsonModel.ShortcutParent> mergeShortcutParents(List<ShortcutJsonModel.ShortcutParent> list, List<ShortcutJsonModel.ShortcutParent> otherParents) {
        // When one side is null the other side is returned as is, not copied; when both are null
        // the result is null.
        if (list == null && otherParents != null) {
            return otherParents;
        }
        if (list != null && otherParents == null) {
            return list;
        }
        if (list == null) {
            return null;
        }
        // The merged list is new, but it holds the same parent objects as the inputs, so the
        // callers' parents are changed in place.
        List<ShortcutJsonModel.ShortcutParent> merged = new ArrayList();
        for (ShortcutJsonModel.ShortcutParent shortcutParent : list) {
            if (shortcutParent != null) {
                Iterator<ShortcutJsonModel.ShortcutParent> it = otherParents.iterator();
                while (it.hasNext()) {
                    ShortcutJsonModel.ShortcutParent next = it.next();
                    if (next != null && TextUtils.equals(shortcutParent.packageName, next.packageName)) {
                        // Every entry of otherParents with the same package is appended and then
                        // removed, so a later parent in list with that package finds nothing left
                        // to merge.
                        shortcutParent.array.addAll(next.array);
                        it.remove();
                    }
                }
            }
        }
        // Parents from list come first, followed by the parents of otherParents that matched
        // nothing.
        merged.addAll(list);
        merged.addAll(otherParents);
        return merged;
    }
}
