package com.mi.android.globallauncher.commonlib.util.rx;

/**
 * Holds the container this observer belongs to, so it can add itself to it when it starts. A null
 * container fails in the override below.
 */
public class DisposingObserver<T> extends io.reactivex.observers.DisposableObserver<T> {
    private io.reactivex.disposables.CompositeDisposable disposables;

    public DisposingObserver(io.reactivex.disposables.CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * All three callbacks ignore their input; subclasses override the ones they need.
     */
    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    // On start, adds this observer to the owning container, which then disposes it.
    @Override
    public void onStart() {
        super.onStart();
        disposables.add(this);
    }
}
