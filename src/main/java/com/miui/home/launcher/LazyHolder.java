package com.miui.home.launcher;

/**
 * Holds a view the launcher builds on demand (the free-style scene screen), with the page count
 * the launcher chose for it: 2 on compact screens, 3 elsewhere.
 */
final class LazyHolder<T> {
    private final T value;
    final int loadedPages;

    LazyHolder(T value, int loadedPages) {
        this.value = value;
        this.loadedPages = loadedPages;
    }

    T get() {
        return this.value;
    }
}
