/*
 * Holds a view between attachView and detachView, and a CompositeDisposable supplied by the
 * caller. Because detachView sets view to null while async results may still arrive, subclasses
 * check view before using it.
 */
package com.mi.android.pocolauncher.assistant.cards.game.presenter;

import com.mi.android.pocolauncher.assistant.cards.game.ui.view.LoadingView;

public class BasePresenter<V extends LoadingView> {
    public V view;
    public io.reactivex.disposables.CompositeDisposable disposables;

    public BasePresenter(io.reactivex.disposables.CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
