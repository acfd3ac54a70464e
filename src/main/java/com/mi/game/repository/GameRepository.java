/*
 * Declares the game-list and played-history operations, with reads returned as RxJava Observables
 * and savePlayedGames writing directly.
 */
package com.mi.game.repository;

import com.mi.game.gamedata.GameInfo;

import io.reactivex.Observable;

import java.util.List;

public interface GameRepository {
    Observable<List<GameInfo>> getGameList();
    Observable<Boolean> addPlayedGame(GameInfo game);
    void savePlayedGames(List<GameInfo> gameList);
    Observable<List<GameInfo>> getPlayedGames();
}
