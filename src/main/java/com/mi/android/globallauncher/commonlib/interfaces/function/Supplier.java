/*
 * Supplies a value of type T on demand, taking no arguments.
 */
package com.mi.android.globallauncher.commonlib.interfaces.function;

public interface Supplier<T> {
    T get();
}
