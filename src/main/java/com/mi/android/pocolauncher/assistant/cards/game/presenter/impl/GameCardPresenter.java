/*
 * Drives the game card. loadGameCards checks the network, asks GameModel for the top count games
 * and hands them to the view as TYPE_GAME rows. While attached, the presenter is registered as a
 * GameModel listener, so a successful addPlayedGame refreshes the view. openGame reports the
 * click, starts MiddleActivity and records the game as played after a 200 ms delay. All
 * subscriptions go into the shared disposables, which detachView clears.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter.impl;

import android.content.Context;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameListItem2;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.BasePresenter;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.MiddleActivity;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameListView;
import com.mi.android.pocolauncher.assistant.cards.game.util.GameAnalytics;
import com.mi.game.gamedata.GameInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GameCardPresenter extends BasePresenter<GameListView> implements GameModel.GameDataListener {
    /**
     * Number of games requested from getTopGames; the caller sets it. At its default of 0,
     * mergeGames cuts the result to zero rows.
     */
    public int count;
    GameModel model;

    public GameCardPresenter(GameModel model, io.reactivex.disposables.CompositeDisposable disposables) {
        super(disposables);
        this.model = model;
    }

    @Override
    public final void attachView(GameListView gameListView) {
        super.attachView(gameListView);
        Log.i("GameCardPresenter", " game card onAttach");
        // Registration is what makes onGameDataChanged reach this presenter; detachView removes it
        // again.
        model.listeners.add(this);
    }

    @Override
    public final void detachView() {
        // clear rather than dispose disposes the pending subscriptions but leaves the container
        // usable for a later attach.
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
        super.detachView();
        Log.i("GameCardPresenter", " game card onDettach");
        model.listeners.remove(this);
    }

    public final void loadGameCards() {
        if (view == null) {
            return;
        }

        // Offline, the error state is shown and no request is made.
        if (!NetworkUtils2.isNetworkAvailable(view.getContext())) {
            view.showNetworkError();
            return;
        }

        view.showContent();
        // The raw DisposingObserver makes onNext receive Object, hence the cast below.
        model.getTopGames(count).subscribe(new DisposingObserver(disposables) {
            @Override
            public final void onNext(Object o) {
                List<GameInfo> gameInfoList = (List<GameInfo>) o;
                List<GameListItem2> list = new ArrayList<>();
                if (gameInfoList != null) {
                    for (GameInfo info : gameInfoList) {
                        list.add(new GameListItem2(GameListItem2.TYPE_GAME, info));
                    }
                }

                // Checked again because the result arrives asynchronously and detachView may have
                // run in between.
                if (view != null) {
                    view.showGames(list);
                }
            }

            @Override
            public final void onStart() {
                super.onStart();
            }

            @Override
            public final void onComplete() {
                super.onComplete();
            }

            @Override
            public final void onError(Throwable e) {
                super.onError(e);
                if (view != null) {
                    view.showLoadFailed();
                }
            }
        });
    }

    public final void openGame(final Context context, final GameListItem2 item) {
        GameAnalytics.reportGameClick(item.gameInfo.getGameId(), 1);
        // Record the played game shortly after launching it
        Observable.timer(200L, TimeUnit.MILLISECONDS).subscribe(new DisposingObserver(disposables) {
            @Override
            public final void onNext(Object o) {
                GameCardPresenter.this.model.addPlayedGame(item.gameInfo)
                        .subscribe(new DisposingObserver<Boolean>(GameCardPresenter.this.disposables));
            }
        });
        // The activity starts immediately; it does not wait for the timer.
        MiddleActivity.start(context, item.gameInfo);
    }

    @Override
    public final void onGameDataChanged() {
        // GameModel calls this only while the presenter is in its listeners, i.e. between
        // attachView and detachView.
        view.refresh();
    }
}
