/*
 * Receives the text of a tapped keyword row after its search is launched.
 */
package com.mi.android.pocolauncher.assistant.search.callback;

public interface KeyWordCallback {
    void onKeyWordClick(String keyWord);
}
