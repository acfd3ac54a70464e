package com.mi.android.globallauncher.commonlib.util.rx;

/**
 * Holds the container this observer belongs to, so it can remove itself when disposed. A null
 * container fails in the override below.
 */
public class DisposingObserver<T> extends io.reactivex.c.a<T> {
    private io.reactivex.disposables.a disposables;

    public DisposingObserver(io.reactivex.disposables.a disposables) {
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

    // Disposes this observer and also removes it from the owning container.
    @Override
    public void a() {
        super.a();
        disposables.a(this);
    }
}
