package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

/**
 * Stores the cab account's access token taken from the authorization redirect, on the scheduler
 * it is subscribed on, then emits true.
 */
final class AccessTokenTask extends Observable<Boolean> {
    private final Context context;
    private final String accessToken;

    AccessTokenTask(Context context, String accessToken) {
        this.context = context.getApplicationContext();
        this.accessToken = accessToken;
    }

    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        observer.onSubscribe(Disposables.empty());
        CabPreference.setLoginToken(context, accessToken);
        observer.onNext(true);
        observer.onComplete();
    }
}
