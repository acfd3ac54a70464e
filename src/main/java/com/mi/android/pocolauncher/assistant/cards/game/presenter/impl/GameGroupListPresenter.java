/*
 * Loads grouped games for the group list screen. It checks the network, subscribes to
 * GameModel.getGameGroups, and passes either the groups or a failure to the view. typeCounts
 * supplies the analytics source numbers that LoginObserver reports. detachView drops the model as
 * well as the view.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter.impl;

import android.util.SparseIntArray;

import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.BasePresenter;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameGroupView;

import java.util.List;

public final class GameGroupListPresenter extends BasePresenter<GameGroupView> {

    public GameModel model;
    // Maps a group type to the source number reported in analytics
    SparseIntArray typeCounts;

    public GameGroupListPresenter(GameModel model, io.reactivex.disposables.CompositeDisposable disposables) {
        super(disposables);
        this.model = model;
        typeCounts = new SparseIntArray();
        // Type 1 maps to 2, type 2 to 3, and the catch-all type Integer.MAX_VALUE to 4.
        // SparseIntArray.get returns 0 for any other key.
        typeCounts.put(1, 2);
        typeCounts.put(2, 3);
        typeCounts.put(Integer.MAX_VALUE, 4);
    }

    public final void loadGameGroups() {

        // Unlike GameCardPresenter, view is not null-checked here, so a view must be attached
        // before this is called.
        if (!NetworkUtils2.isNetworkAvailable(view.getContext())) {
            view.showNetworkError();
            return;
        }

        view.showContent();
        model.getGameGroups().subscribe(new DisposingObserver(disposables) {
            @Override
            public final void onNext(Object o) {
                List<GameGroup> groups = (List<GameGroup>) o;
                // The superclass sees the value before the detach check.
                super.onNext(groups);
                if (view == null) {
                    return;
                }
                view.showGroups(groups);
            }

            @Override
            public final void onError(Throwable e) {
                super.onError(e);
                if (view == null) {
                    return;
                }
                view.showLoadFailed();
            }

        });
    }

    @Override
    public final void detachView() {
        super.detachView();
        // attachView does not restore model, so a detached presenter cannot load again, and a
        // LoginObserver using it would find model null.
        this.model = null;
    }
}
