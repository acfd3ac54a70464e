/*
 * A Boolean observer that registers with the given CompositeDisposable through DisposingObserver's
 * constructor and holds the GameModel it was made for.
 */
package com.mi.android.pocolauncher.assistant.cards.game.model;

import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;

public final class ModelObserver extends DisposingObserver<Boolean> {
    final GameModel model;

    public ModelObserver(GameModel model, io.reactivex.disposables.CompositeDisposable disposables) {
        super(disposables);
        this.model = model;
    }
}
