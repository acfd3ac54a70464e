/*
 * Callbacks a view offers for switching between content, load-failed and network-error states.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import android.content.Context;

public interface LoadingView {
	void showContent();

	void showLoadFailed();

	void showNetworkError();

	Context getContext();
}
