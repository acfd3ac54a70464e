/*
 * Runs on whatever thread executes it: it sleeps for delayMillis, which the only constructor sets
 * to zero, and then accepts the pin request if it is still valid.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.shortcuts.PinItemRequestCompat;

final class AcceptPinRequestTask implements Runnable {
    final long delayMillis;
    final PinItemRequestCompat request;

    AcceptPinRequestTask(PinItemRequestCompat pinItemRequestCompat) {
        this.delayMillis = 0L;
        this.request = pinItemRequestCompat;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(this.delayMillis);
        } catch (InterruptedException e) {
        }
        if (this.request.isValid()) {
            this.request.accept();
        }
    }
}
