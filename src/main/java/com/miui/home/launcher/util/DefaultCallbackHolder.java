/*
 * Stores one callback in a public field; setting a new one replaces the previous one.
 */
package com.miui.home.launcher.util;

public class DefaultCallbackHolder implements CallbackHolder {
    public Callback callback = null;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void clearCallback() {
        this.callback = null;
    }

    public final void notifyCallback() {
        // With no callback set, notifying does nothing.
        if (this.callback != null) {
            this.callback.call();
        }
    }
}
