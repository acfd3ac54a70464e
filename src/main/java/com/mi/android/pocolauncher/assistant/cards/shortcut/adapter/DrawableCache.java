package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * App icons already loaded, keyed by label plus package. Holds the 100 most recently used.
 */
public final class DrawableCache {
    public final LruCache<String, Drawable> icons = new LruCache<>(100);
}
