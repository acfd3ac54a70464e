package com.miui.home.launcher.data.pref;

import android.os.Handler;

/**
 * Listener for changes of one DefaultPrefManager key. With a handler the change is delivered on
 * that handler's thread through a KeyChangedRunnable; without one it is delivered inline.
 */
public abstract class PrefChangeListener {
    public final Handler handler;

    public PrefChangeListener(Handler handler) {
        this.handler = handler;
    }

    public abstract void onPrefChanged(String key);

    /**
     * Carries one changed key to onPrefChanged when posted to the listener's handler.
     */
    public final class KeyChangedRunnable implements Runnable {
        private String key;

        public final void setKey(String key) {
            this.key = key;
        }

        @Override
        public final void run() {
            onPrefChanged(key);
        }
    }
}
