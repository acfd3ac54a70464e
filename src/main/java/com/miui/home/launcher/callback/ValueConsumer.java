/*
 * A single-method callback that receives one value of type T and returns nothing.
 */
package com.miui.home.launcher.callback;

@FunctionalInterface
public interface ValueConsumer<T> {
    void accept(T obj);
}
