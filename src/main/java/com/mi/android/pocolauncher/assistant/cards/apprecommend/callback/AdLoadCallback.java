/*
 * Reports that the ad request with the given id has finished.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.callback;

public interface AdLoadCallback {
    void onRequestDone(long requestId);
}
