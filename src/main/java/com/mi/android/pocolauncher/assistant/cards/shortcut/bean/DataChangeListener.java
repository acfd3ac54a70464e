/*
 * Receives one size value each time the listener's data changes.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.bean;

public interface DataChangeListener {
    void onDataChanged(int size);
}
