/*
 * Callbacks for changes to the feed switch and the language. NewsFlowSwitchController calls
 * onSwitchOn, onSwitchOff and onLanguageChanged.
 */
package com.mi.android.newsflow.presenter;

public interface SwitchContract {

    interface SwitchListener {
        void onSwitchOn();
        void onSwitchOff();
        void onSwitchClosed();
        void onLanguageChanged(String language);
    }
}
