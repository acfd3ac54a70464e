package com.mi.android.pocolauncher.assistant.cards.apprecommend.data;

import android.view.View;

/**
 * One slot of the app-recommend row. A plain AdItem is an empty slot; subclasses wrap an ad of
 * type T. state is the slot's display state, set by the adapter.
 */
public class AdItem<T> {
    public int state;

    public String getTitle() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public void registerView(View view) {
    }

    public void attachListeners() {
    }

    public void unregister() {
    }

    public void reset() {
    }

    public void release() {
    }

    /**
     * Unregisters and releases the ad for good.
     */
    public void destroy() {
        unregister();
        release();
    }
}
