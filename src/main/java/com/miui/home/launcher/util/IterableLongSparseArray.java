/*
 * Adds for-each iteration over a LongSparseArray's values, in index order, through an inner
 * iterator that reads the array live.
 */
package com.miui.home.launcher.util;

import android.util.LongSparseArray;

import java.util.Iterator;

public final class IterableLongSparseArray<E> extends LongSparseArray<E> implements Iterable<E> {
    public final Iterator<E> iterator() {
        return new ValueIterator();
    }

    final class ValueIterator implements Iterator<E> {
        private int index = 0;

        public final boolean hasNext() {
            // Reads size() on every call, so entries added or removed during a loop change what is
            // visited; remove() is not supported.
            return index < size();
        }

        public final E next() {
            return valueAt(index++);
        }

        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
