/*
 * Supplies game data to the game screens as RxJava streams. getTopGames zips the repository's
 * played games with its full game list and trims or pads them to a count. getGameGroups zips the
 * full list with groups parsed from the game.json asset and sorts the games into those groups.
 * addPlayedGame records a game and, on success, calls every registered listener. The one instance
 * comes from InstanceHolder, and setUp must run before any stream method because they all read
 * repository, and the asset read needs context.
 */
package com.mi.android.pocolauncher.assistant.cards.game.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mi.android.globallauncher.commonlib.util.IoUtils;
import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.repository.AccountRepository;
import com.mi.game.repository.GameRepository;
import com.mi.game.repository.GameRepositoryImpl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single shared game data source. Each screen that uses it calls setUp first, which gives it its
 * context and repository.
 */
public final class GameModel {
    private Gson gson = new Gson();
    /**
     * Null until the first setUp call; each stream method dereferences it straight away.
     */
    public GameRepository repository;
    public AccountRepository localStore;
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Despite the name this is the computation scheduler; it is both the subscribeOn scheduler for
     * repository work and the scheduler of the asset read.
     */
    public Scheduler ioScheduler = io.reactivex.schedulers.Schedulers.computation();
    public Scheduler mainScheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    public Context context;
    /**
     * Presenters add and remove themselves here; the copy-on-write list lets them do so while
     * notifyListeners is iterating.
     */
    public List<GameDataListener> listeners = new CopyOnWriteArrayList<>();
    public DisposingObserver subscriber;

    public interface GameDataListener {
        void onGameDataChanged();
    }

    private GameModel() {
    }

    /**
     * zipWith pairs the first played-games emission with the first game-list emission, so the
     * stream emits once per such pair and ends with onError if either source fails.
     */
    public final Observable<List<GameInfo>> getTopGames(final int count) {
        return this.repository.getPlayedGames()
                .zipWith(this.repository.getGameList(), (playedGames, gameList) -> mergeGames(count, playedGames, gameList))
                .subscribeOn(this.ioScheduler).observeOn(this.mainScheduler);
    }

    // Fills up the played games with random ones when there are too few of them
    private List<GameInfo> mergeGames(int i, List<GameInfo> games, List<GameInfo> gameInfos) {
        List list = new ArrayList();
        boolean result = false;

        // Strictly more played games than i keeps the first i in stored order and saves nothing,
        // e.g. 6 played with i = 4 gives the first 4 played games.
        if (games.size() > i) {
            list.addAll(games.subList(0, i));
        } else {
            // With size <= i, random picks are appended to the emitted played list itself. E.g. 2
            // played, i = 4 and 10 games: up to 10 picks are appended, then the list is cut to 4
            // and saved. When size equals i, the cut returns just the played games, and they are
            // saved again.
            games.addAll(pickRandomGames(gameInfos, gameInfos.size()));
            list.addAll(games);
            // subList is a view backed by the ArrayList above; that view is what gets saved and
            // returned.
            list = list.subList(0, Math.min(i, list.size()));
            result = true;
        }

        // Only a padded list is persisted, so later calls find a fuller played list and can take
        // the first branch.
        if (result) {
            this.repository.savePlayedGames(list);
        }

        return list;
    }

    /**
     * Emits the parsed groups once and completes. An IOException from open or read escapes the
     * create lambda, and Observable.create turns it into onError. The TypeToken keeps the generic
     * element type that erasure would otherwise lose for Gson.
     */
    private void readGamesFromAssets(ObservableEmitter<List<GameGroup>> emitter) throws IOException {
        InputStream inputStream = this.context.getAssets().open("game.json");
        String content = IoUtils.readString(inputStream);
        Type type = (new TypeToken<List<GameGroup>>() {
        }).getType();
        List groups = this.gson.fromJson(content, type);
        emitter.onNext(groups);
        emitter.onComplete();
    }

    /**
     * Both sources run on ioScheduler and zip emits only after each has produced a value, so a
     * missing or unreadable asset fails the whole stream.
     */
    public final Observable<List<GameGroup>> getGameGroups() {
        return this.repository.getGameList()
                .zipWith(Observable.create((ObservableOnSubscribe<List<GameGroup>>) emitter -> readGamesFromAssets(emitter))
                                .subscribeOn(this.ioScheduler).observeOn(this.mainScheduler),
                        (games, groups) -> groupGames(games, groups))
                .subscribeOn(this.ioScheduler).observeOn(this.mainScheduler);
    }

    // Games that belong to no configured group end up in a trailing group of type Integer.MAX_VALUE
    private static List<GameGroup> groupGames(List<GameInfo> games, List<GameGroup> groups) {
        List modifyList = new ArrayList();
        // A game whose id is listed by several groups is added to each of them; modifyList holds
        // it once so the removal below still works. The contains checks rely on GameInfo.equals.
        for (GameGroup group : groups) {
            for (GameInfo info : games) {
                if (group.getGameIds().contains(info.getGameId())) {
                    group.getGameList().add(info);
                    if (!modifyList.contains(info)) {
                        modifyList.add(info);
                    }
                }
            }
        }

        // Mutates the repository's list in place. Example: games A, B, C with group ids {A} and
        // {A, B} give groups [A], [A, B] and a trailing group [C].
        games.removeAll(modifyList);
        GameGroup otherGroup = new GameGroup();
        otherGroup.setType(Integer.MAX_VALUE);
        otherGroup.getGameList().addAll(games);
        // Appended to the parsed list, so the catch-all group is always last.
        groups.add(otherGroup);
        return groups;
    }

    /**
     * Passes the repository's Boolean through unchanged. notifyListeners runs inside map, before
     * observeOn, so listeners are called on the upstream thread rather than necessarily on the
     * main thread.
     */
    public final Observable<Boolean> addPlayedGame(final GameInfo info) {
        return this.repository.addPlayedGame(info)
                .map(isSuccess -> notifyListeners(isSuccess))
                .subscribeOn(this.ioScheduler).observeOn(this.mainScheduler);
    }

    private Boolean notifyListeners(Boolean isSuccess) {
        if (isSuccess) {
            for (GameModel.GameDataListener listener : this.listeners) {
                listener.onGameDataChanged();
            }
        }
        return isSuccess;
    }

    /**
     * Draws amount indices with replacement and skips repeats, so the result holds between zero
     * and amount distinct games in random order. When games is empty, amount is also zero as
     * called from mergeGames, so nextInt(0) is never reached there.
     */
    private static List<GameInfo> pickRandomGames(List<GameInfo> games, int amount) {
        List<GameInfo> pickedGames = new ArrayList();
        int totalSize = games.size();
        Random randomGenerator = new Random();

        for (int i = 0; i < amount; ++i) {
            GameInfo randomGame = games.get(randomGenerator.nextInt(totalSize));
            if (!pickedGames.contains(randomGame)) {
                pickedGames.add(randomGame);
            }
        }

        return pickedGames;
    }

    /**
     * Sets the context and repository on the first call. Later calls, from any screen, keep them.
     */
    public GameModel setUp(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (this.repository == null) {
            this.repository = new GameRepositoryImpl(this.context);
        }
        return this;
    }

    /**
     * Delegates to the private constructor; InstanceHolder calls it with 0.
     */
    GameModel(byte b) {
        this();
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which the JVM does once and
     * thread-safely on the first getInstance call.
     */
    public static final class InstanceHolder {
        private static final GameModel INSTANCE = new GameModel((byte) 0);

        public static GameModel getInstance() {
            return INSTANCE;
        }
    }
}
