package com.mi.android.pocolauncher.assistant.cards.state;

import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import com.mi.android.pocolauncher.assistant.interfaces.BaseLifePersenter;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Tells the launcher when to build the assistant screen. observeAssistState emits true when the
 * personal assistant switch is on at subscription and each time it is switched on again, and
 * completes when the owner is destroyed.
 */
public final class AssistantStateManager {
    private static volatile AssistantStateManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AssistantStateManager() {
    }

    public static AssistantStateManager getInstance() {
        if (instance == null) {
            synchronized (AssistantStateManager.class) {
                if (instance == null) {
                    instance = new AssistantStateManager();
                }
            }
        }
        return instance;
    }

    public Observable<Boolean> observeAssistState(LifecycleOwner owner) {
        return Observable.create(emitter -> {
            // DefaultPrefManager holds its listeners weakly; the owner's lifecycle holds this
            // observer, and the observer holds the listener, until the owner is destroyed.
            StateObserver observer = new StateObserver(emitter);
            DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener(
                    DefaultPrefManager.PERSONAL_ASSISTANT_SWITCH, observer.listener);
            mainHandler.post(() -> owner.getLifecycle().addObserver(observer));
            emitter.setCancellable(() -> {
                DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(observer.listener);
                mainHandler.post(() -> owner.getLifecycle().removeObserver(observer));
            });
            emitIfOn(emitter);
        });
    }

    private static void emitIfOn(ObservableEmitter<Boolean> emitter) {
        if (!emitter.isDisposed() && DefaultPrefManager.sInstance.getPersonalAssistantSwitch()) {
            emitter.onNext(Boolean.TRUE);
        }
    }

    private static final class StateObserver extends BaseLifePersenter {
        private final ObservableEmitter<Boolean> emitter;
        final PrefChangeListener listener;

        StateObserver(ObservableEmitter<Boolean> emitter) {
            this.emitter = emitter;
            this.listener = new PrefChangeListener(null) {
                @Override
                public void onPrefChanged(String key) {
                    emitIfOn(emitter);
                }
            };
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            emitter.onComplete();
        }
    }
}
