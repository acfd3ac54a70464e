/*
 * Handles the Boolean login result for a game tapped in the group list. On true it opens
 * MiddleActivity, reports the click with a source looked up in presenter.typeCounts, and records
 * the game as played through the presenter's model. On false it does nothing. Errors are only
 * logged.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter.impl;

import android.content.Context;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.MiddleActivity;
import com.mi.android.pocolauncher.assistant.cards.game.util.GameAnalytics;
import com.mi.game.gamedata.GameInfo;

public final class LoginObserver extends DisposingObserver {
    final GameGroupListPresenter presenter;
    final Context context;
    final GameInfo info;
    final int position;

    public LoginObserver(GameGroupListPresenter presenter, io.reactivex.disposables.CompositeDisposable disposables, Context context, GameInfo info, int position) {
        super(disposables);
        this.presenter = presenter;
        this.context = context;
        this.info = info;
        this.position = position;
    }

    @Override
    public final void onNext(Object o) {
        // Unboxing means a null emission would throw NullPointerException here.
        boolean isLoggedIn = (Boolean) o;
        if (isLoggedIn) {
            MiddleActivity.start(context, info);
            // position is the key into typeCounts, so only 1, 2 or Integer.MAX_VALUE yield the
            // source numbers 2, 3 or 4; any other value reports 0.
            GameAnalytics.reportGameClick(info.getGameId(), presenter.typeCounts.get(position));
            // Needs presenter.model to be non-null, i.e. the presenter must not have been detached
            // when the result arrives.
            presenter.model.addPlayedGame(info).subscribe(new DisposingObserver(presenter.disposables));
        }
    }

    @Override
    public final void onError(Throwable e) {
        super.onError(e);
        Log.i("GameGroupListPresenter", "login failed:" + e.getMessage());
    }
}
