/*
 * A loading-state view that can display a list of game items and be asked to reload them.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameListItem2;

import java.util.List;

public interface GameListView extends LoadingView {
	void showGames(List<GameListItem2> games);

	@Override
	void showLoadFailed();

	void refresh();
}
