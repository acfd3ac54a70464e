/*
 * Declares the callbacks for a card's close, refresh, reset, show, hide and update events.
 */
package com.mi.android.pocolauncher.assistant.interfaces;

public interface CardEventListener {
    void onClose();

    void onRefresh();

    void onReset();

    void onShow();

    void onHide();

    void onUpdate();
}
