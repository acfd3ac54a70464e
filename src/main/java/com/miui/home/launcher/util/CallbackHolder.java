/*
 * Contract for storing a callback, firing it, and clearing it again.
 */
package com.miui.home.launcher.util;

public interface CallbackHolder {
    void clearCallback();

    void notifyCallback();

    void setCallback(Callback callback);
}
