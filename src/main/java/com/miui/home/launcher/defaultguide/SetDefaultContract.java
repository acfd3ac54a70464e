package com.miui.home.launcher.defaultguide;

import android.content.Context;

/**
 * Contracts between the set-default presenter and its host.
 */
public interface SetDefaultContract {

    interface Presenter {

        /**
         * Callback when the set-default flow completes.
         */
        interface CompletionCallback {
            /**
             * success is true only after the settings screen was started; cancel, already-default
             * and launch failures report false.
             */
            void onComplete(boolean success);
        }
    }

    /**
     * Host that provides the context to the presenter.
     */
    interface ViewHost {
        Context getContext();

        boolean isActive();
    }
}
