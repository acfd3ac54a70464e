/*
 * A loading-state view that can also display a list of game groups.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;

import java.util.List;

public interface GameGroupView extends LoadingView{
	void showGroups(List<GameGroup> groups);
}
