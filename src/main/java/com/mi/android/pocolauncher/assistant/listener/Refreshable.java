/*
 * A single callback for anything that can reload its content on request.
 */
package com.mi.android.pocolauncher.assistant.listener;

public interface Refreshable {
    void refresh();
}
