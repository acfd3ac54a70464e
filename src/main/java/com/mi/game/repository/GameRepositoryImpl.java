/*
 * Serves the game list from a JSON cache file or from the gateway, and keeps recently played games
 * as a JSON list under one preference key. getGameList refetches when the last successful fetch is
 * at least 24 hours old, or when the cache yields no config; a successful fetch writes the config
 * to cmgamenetinfo.json in the storage dir and stamps the update time that later calls compare
 * against. The played history is read, reordered and capped by addPlayedGame and overwritten as a
 * whole by savePlayedGames.
 */
package com.mi.game.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mi.game.config.ApiUrls;
import com.mi.game.gamedata.CmGameSdkInfo;
import com.mi.game.gamedata.GameConfigInfo;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.net.GameRequest;
import com.mi.game.net.HttpHelper;
import com.mi.game.net.ResponseCallback;
import com.mi.game.util.FileUtils2;
import com.mi.game.util.IoUtils;
import com.mi.game.util.PathUtils;
import com.mi.game.util.PrefsFacade;
import com.mi.game.util.SdkGlobals;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class GameRepositoryImpl implements GameRepository {
    private Context context;
    private Gson gson;

    public GameRepositoryImpl(Context context) {
        this.context = context;
        gson = new Gson();
    }

    @Override
    public Observable<List<GameInfo>> getGameList() {
        // A missing timestamp reads as 0, which makes the gap huge and forces a server fetch.
        long last = PrefsFacade.getLong("gm_game_list_last_update_time", 0);
        // 如果间隔时间不少于24小时，则刷新游戏列表
        int gap = (int) ((System.currentTimeMillis() - last) / (1000 * 60 * 60));
        Observable<GameConfigInfo> src;
        // The gap is whole hours, rounded down: 23 h 59 min gives 23 and uses the cache, while 24
        // h gives 24 and refetches.
        if (gap >= 24) {
            src = fetchConfigFromServer();
        } else {
            // loadConfigFromCache emits a GameConfigInfo in every branch, an empty one when the
            // file is missing, empty or unparsable, and flatMap falls back to the server when it
            // carries no config.
            src = Observable.create((ObservableOnSubscribe<GameConfigInfo>) emitter -> loadConfigFromCache(emitter))
                    .flatMap((Function<GameConfigInfo, ObservableSource<GameConfigInfo>>) info -> {
                        if (info.getGameConfig() != null) {
                            return Observable.just(info);
                        } else {
                            return fetchConfigFromServer();
                        }
                    });
        }
        // Both paths end here; a null config becomes an error with this message, while a cached
        // config's list passes on even when empty, because only the server path checks the list
        // size.
        return src.map((Function<GameConfigInfo, List<GameInfo>>) info -> {
            if (info != null && info.getGameConfig() != null) {
                List<GameInfo> gameInfos = info.getGameConfig().getGameList();
                return gameInfos;
            }
            throw new RuntimeException("load game list failed");
        });
    }

    @Override
    public Observable<List<GameInfo>> getPlayedGames() {
        return Observable.create((ObservableOnSubscribe<List<GameInfo>>) emitter -> {
            String json = PrefsFacade.getString("gm_game_played_game_history", "");
            // No stored history yields an empty list rather than an error; otherwise the JSON is
            // parsed back as an ArrayList of GameInfo.
            if (TextUtils.isEmpty(json)) {
                emitter.onNext(new ArrayList<GameInfo>());
            } else {
                Type type = new TypeToken<ArrayList<GameInfo>>() {}.getType();
                emitter.onNext(gson.fromJson(json, type));
            }
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Boolean> addPlayedGame(GameInfo game) {
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            String json = PrefsFacade.getString("gm_game_played_game_history", "");
            List<GameInfo> newCache = new ArrayList<>();
            if (TextUtils.isEmpty(json)) {
                // The first entry starts a one-item history, so no cap is needed on this branch.
                newCache.add(game);
            } else {
                Type type = new TypeToken<ArrayList<GameInfo>>() {}.getType();
                List<GameInfo> list = gson.fromJson(json, type);
                // The match depends on GameInfo.equals; an existing entry is removed so the game
                // appears once, at the front.
                if (list.contains(game)) {
                    list.remove(game);
                }
                newCache.addAll(list);
                newCache.add(0, game);
                int count = newCache.size();
                // Example: history [A, B, C] plus B becomes [B, A, C]; a ninth distinct game
                // pushes the oldest entry out, keeping at most 8.
                if (count > 8) {
                    newCache = newCache.subList(0, 8);
                }
            }
            PrefsFacade.putString("gm_game_played_game_history", gson.toJson(newCache));
            e.onNext(true);
            e.onComplete();
        });
    }

    @Override
    public void savePlayedGames(List<GameInfo> gameList) {
        String json = gson.toJson(gameList);
        PrefsFacade.putString("gm_game_played_game_history", json);
    }

    /**
     * A reply counts as success only with a non-empty game list; otherwise the stream errors with
     * the same message getGameList uses.
     */
    private Observable<GameConfigInfo> fetchConfigFromServer() {
        return Observable.create(new ObservableOnSubscribe<GameConfigInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<GameConfigInfo> e) {
                Log.i("GameLoader", " load game from server");
                GameRequest request = HttpHelper.newRequest();
                request.url = ApiUrls.gameListUrl;
                request.send(new ResponseCallback(GameConfigInfo.class) {
                    @Override
                    public void onSuccess(Object resp) {
                        GameConfigInfo cgi = (GameConfigInfo) resp;
                        super.onSuccess(cgi);
                        if (cgi.getGameConfig() != null && cgi.getGameConfig().getGameList() != null && cgi.getGameConfig().getGameList().size() > 0) {
                            e.onNext(cgi);
                        } else {
                            e.onError(new RuntimeException("load game list failed"));
                            return;
                        }
                        try {
                            // The path matches the one loadConfigFromCache reads, and only the
                            // getGameConfig part is written, which the cache read parses back as
                            // CmGameSdkInfo.
                            String configPath = PathUtils.toDirPath(FileUtils2.getStorageDir(SdkGlobals.getContext()).getPath()) + "cmgamenetinfo.json";
                            // 只缓存网络请求得到的服务器返回的数据
                            String gameInfoJson = new Gson().toJson(cgi.getGameConfig());
                            FileWriter fileWriter = null;
                            try {
                                fileWriter = new FileWriter(configPath);
                                fileWriter.write(gameInfoJson);
                                fileWriter.close();
                            } catch (IOException e1) {
                                // An IOException while writing is swallowed and the update time is
                                // still stamped; a later cache read that finds no usable file
                                // falls back to the server through getGameList's flatMap.
                                IoUtils.closeQuietly(fileWriter);
                            }
                            // This timestamp is what the 24-hour check in getGameList reads.
                            PrefsFacade.putLong("gm_game_list_last_update_time", System.currentTimeMillis());
                        } catch (Exception e2) {
                            Log.i("GameLoader", " cache game to local failed:" + e2.getMessage());
                            e.onError(e2);
                        }
                        e.onComplete();
                    }

                    @Override
                    public void onFailure(int code, Exception exception) {
                        // Request failures pass the callback's exception straight through as the
                        // stream error.
                        e.onError(exception);
                    }
                });
            }
        });
    }

    private static void loadConfigFromCache(ObservableEmitter<GameConfigInfo> e) {
        try {
            Log.i("GameLoader", " load game from local cache");
            // readFileText returns null when the file can't be read, and isEmpty treats null like
            // an empty string, so a missing cache takes the empty branch.
            String jsonStr = FileUtils2.readFileText(PathUtils.toDirPath(FileUtils2.getStorageDir(SdkGlobals.getContext()).getPath()) + "cmgamenetinfo.json");
            if (TextUtils.isEmpty(jsonStr)) {
                Log.d("GameLoader", "external data empty");
                e.onNext(new GameConfigInfo());
                e.onComplete();
            } else {
                GameConfigInfo localConfig = new GameConfigInfo();
                // The file holds only the CmGameSdkInfo part, so it is wrapped back into a fresh
                // GameConfigInfo.
                CmGameSdkInfo cmGameSdkInfo = new Gson()
                        .fromJson(jsonStr, CmGameSdkInfo.class);

                localConfig.setGameConfig(cmGameSdkInfo);
                e.onNext(localConfig);
            }
            e.onComplete();
        } catch (Exception e1) {
            // Path or parse errors become an empty config, so getGameList falls back to the server
            // instead of failing.
            e.onNext(new GameConfigInfo());
            e.onComplete();
        }
    }
}
