/*
 * Keeps the app prediction lists for the launcher in one shared instance. A prediction run starts
 * either from updatePredictions with a component or from an app-data change. It asks the
 * prediction provider for a fresh list on a computation thread, moves the previous list to
 * cachedApps, stores the result as predictedApps and reports on the main thread. After an app-data
 * change, the launcher is also told to refresh. All three lists are read through copies taken
 * under lock, and clickedApps is filled once per process by loadClickedApps.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;
import android.util.Log;

import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.prediction.PredictionProvider;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils3;

import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.List;

public class PredictiveAppProvider {
    /**
     * Static, so once set it stays true for the rest of the process.
     */
    private static boolean loaded = false;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PredictiveAppProvider instance = null;

    public LinkedList<ComponentKey> clickedApps;
    private LinkedList<ComponentKey> cachedApps;
    private ComponentKey mComponent;
    private AppDataStorage.AppDataChangedListener appDataListener;
    private AppDataStorage appDataStorage;
    public PredictionProvider provider;
    LinkedList<ComponentKey> predictedApps;
    /**
     * Guards swaps and copies of the three lists; each getter copies under it, so callers can
     * iterate without holding the lock.
     */
    final Object lock;

    public static PredictiveAppProvider getInstance() {
        if (instance == null) {
            synchronized (PredictiveAppProvider.class) {
                if (instance == null) {
                    instance = new PredictiveAppProvider();
                }
            }
        }
        return instance;
    }

    private PredictiveAppProvider() {
        this.lock = new Object();
        this.cachedApps = new LinkedList<>();
        this.clickedApps = new LinkedList<>();
        this.appDataListener = new AppDataStorage.AppDataChangedListener() {
            @Override // com.miui.home.launcher.AppDataStorage.AppDataChangedListener
            public void onAppDataChanged() {
                PredictiveAppProvider.this.onAppDataChanged();
            }
        };
        this.appDataStorage = AppDataStorage.INSTANCE;
        // Registers for app data changes, each of which triggers onAppDataChanged and a prediction
        // run.
        this.appDataStorage.addAppDataChangedListener(this.appDataListener);
        this.predictedApps = new LinkedList<>();
        // Seed a drawer click count for Game Booster if it has none.
        ComponentKey gameBoosterKey = new ComponentKey(new ComponentName("com.xiaomi.gameboosterglobal", "com.xiaomi.gameboosterglobal.home.HomeActivity"), android.os.Process.myUserHandle());
        if (LauncherUtils3.isSupported(gameBoosterKey)) {
            Long clickCount = (Long) this.appDataStorage.getValue(gameBoosterKey, "click_count_from_drawer");
            // A stored count of 0 is treated the same as a missing value, so only in those cases
            // is 5 written.
            if (clickCount == null || clickCount.longValue() == 0L) {
                this.appDataStorage.updateValue(gameBoosterKey, "click_count_from_drawer", 5L);
            }
        }
        this.provider = new com.miui.home.launcher.allapps.prediction.PredictiveAppProvider();
    }

    public final void updatePredictions(ComponentKey componentKey) {
        // Stored for getPredictionObservable to read, and storePredictions clears it after the
        // result is saved.
        this.mComponent = componentKey;
        // Errors go to logUpdateError, so a failed prediction does not reach RxJava's
        // missing-error handler.
        getPredictionObservable().subscribe((Consumer<Boolean>) result -> onUpdateFinished(result), error -> logUpdateError(error));
    }

    private static void onUpdateFinished(Boolean result) {
    }

    private static void logUpdateError(Throwable error) {
        Log.e("PredictiveAppProvider", "update prediction error :" + error.getMessage());
    }

    private void onAppDataChanged() {
        // Runs only while the prediction switch preference is on. It uses whatever mComponent
        // holds, which is null after a completed run.
        if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
            getPredictionObservable().subscribe((Consumer<Boolean>) result -> refreshLauncherPredictions(result), error -> onRefreshError(error));
        }
    }

    private static void refreshLauncherPredictions(Boolean result) {
        Launcher launcher = MainApplication.getLauncher();
        // The launcher can be absent; the stored predictions are then kept without a refresh.
        if (launcher != null) {
            launcher.updatePredictedApps();
        }
    }

    private static void onRefreshError(Throwable error) {
        Log.e("PredictiveAppProvider", "update prediction error :" + error.getMessage());
    }

    public final LinkedList<ComponentKey> getPredictedApps() {
        LinkedList<ComponentKey> copy;
        synchronized (this.lock) {
            copy = new LinkedList<>(this.predictedApps);
        }
        return copy;
    }

    public final LinkedList<ComponentKey> getCachedApps() {
        LinkedList<ComponentKey> copy;
        synchronized (this.lock) {
            copy = new LinkedList<>(this.cachedApps);
        }
        return copy;
    }

    public final LinkedList<ComponentKey> getClickedApps() {
        LinkedList<ComponentKey> copy;
        synchronized (this.lock) {
            copy = new LinkedList<>(this.clickedApps);
        }
        return copy;
    }

    public final void loadClickedApps(LinkedList<ComponentKey> apps) {
        // Only the first call loads. Later calls are ignored; for example, a second list passed
        // after the first is dropped.
        if (!loaded) {
            synchronized (this.lock) {
                this.clickedApps.addAll(apps);
                loaded = true;
            }
        }
    }

    public final void removeClickedApp(ComponentKey componentKey) {
        if (this.clickedApps.contains(componentKey)) {
            // remove takes out only the first matching entry.
            this.clickedApps.remove(componentKey);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Emits provider.getPredictions for the stored component, then saves the result as predictedApps and
     * ends with TRUE.
     */
    public final io.reactivex.Observable<Boolean> getPredictionObservable() {
        // Captured when the observable is built, so a later change to mComponent does not affect
        // this run.
        final ComponentKey component = this.mComponent;
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> emitPredictions(emitter, component))
                .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<List, io.reactivex.ObservableSource>) predictions -> storePredictions(predictions)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void emitPredictions(io.reactivex.ObservableEmitter emitter, ComponentKey component) {
        synchronized (this.lock) {
            // cachedApps now points at the previous predictedApps list itself. storePredictions
            // replaces that list rather than editing it, so cachedApps keeps the prior
            // predictions.
            this.cachedApps = this.predictedApps;
        }
        emitter.onNext(this.provider.getPredictions(component));
        emitter.onComplete();
    }

    private io.reactivex.ObservableSource storePredictions(List predictions) {
        synchronized (this.lock) {
            // The cast requires provider.getPredictions to return a LinkedList.
            this.predictedApps = (LinkedList) predictions;
            this.mComponent = null;
        }
        return io.reactivex.Observable.just(Boolean.TRUE);
    }
}
