/*
 * Receives the new width and height when a size changes.
 */
package com.mi.android.pocolauncher.assistant.interfaces;

public interface SizeChangeListener {
    void onSizeChanged(int w, int h);
}
