package com.mi.game.repository;

import com.mi.game.gamedata.GameInfo;

import io.reactivex.i;

import java.util.List;

/**
 * Source of the game list and the played-games history.
 */
public interface GameRepository {
    i<List<GameInfo>> getGameList2();
    i<Boolean> addPlayedGame(GameInfo game);
    void savePlayedGames(List<GameInfo> gameList);
    i<List<GameInfo>> getPlayedGames();
}
