package com.mi.android.newsflow.widgeet.provider;

/**
 * Supplies a single item count to whoever holds it.
 */
public interface CountProvider {
    int getCount();
}
