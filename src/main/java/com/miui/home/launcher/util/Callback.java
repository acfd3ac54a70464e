/*
 * A single no-argument action that callback holders invoke when notified.
 */
package com.miui.home.launcher.util;

public interface Callback {
    void call();
}
