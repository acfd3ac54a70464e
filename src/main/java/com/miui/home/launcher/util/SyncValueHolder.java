/*
 * Holds one value behind synchronized accessors so that a value written on one thread is seen by
 * reads on another; run is an empty hook for subclasses.
 */
package com.miui.home.launcher.util;

public class SyncValueHolder<T> implements Runnable {
    T value;

    public SyncValueHolder() {
    }

    public final synchronized void setValue(T t) {
        this.value = t;
    }

    public final synchronized T getValue() {
        return this.value;
    }

    public void run() {
    }
}
