// Stand-in for the game-center card library's item-click callback, which no registry serves here.
package com.gamecenter.card.listener;

public interface OnGameItemClickListener {
    void onClickItem(Object item);
}
