/*
 * Tracks a registered set of selectable items and keeps at most one of them current. A selection
 * replaces the current item only when the new one has strictly higher priority. Removing the
 * current item falls back to the first available other item in the items' own ordering.
 */
package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.Collections;

public final class SelectionManager {
    private Selectable current;
    private ArrayList<Selectable> items;

    public interface Selectable extends Comparable<Selectable> {
        void activate();

        void deactivate();

        int getPriority();

        boolean isAvailable();

        void onRemoved();

        void setPriority(int i);
    }

    public SelectionManager() {
        this.items = new ArrayList();
    }

    public final void select(Selectable item) {
        // Unregistered items and the item that is already current are ignored.
        if (this.items.contains(item) && this.current != item) {
            if (this.current == null) {
                this.current = item;
                this.current.activate();
            } else if (this.current.getPriority() < item.getPriority()) {
                this.current.deactivate();
                this.current = item;
                this.current.activate();
            }
        }
    }

    public final void deselect(Selectable item) {
        if (this.current == item) {
            this.current.onRemoved();
            // Sorting uses each item's compareTo, which for the base selectable puts higher
            // priorities first.
            Collections.sort(this.items);
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i) != this.current && this.items.get(i).isAvailable()) {
                    this.current = this.items.get(i);
                    break;
                }
            }
            // When no other item is available, current still points at the removed item, so it is
            // cleared here.
            if (this.current == item) {
                this.current = null;
            }
        }
    }

    public final void register(Selectable item) {
        if (!this.items.contains(item)) {
            this.items.add(item);
        }
    }

    public final void unregister(Selectable item) {
        // Deselecting first lets current move to another item before this one leaves the list.
        deselect(item);
        this.items.remove(item);
    }
}
