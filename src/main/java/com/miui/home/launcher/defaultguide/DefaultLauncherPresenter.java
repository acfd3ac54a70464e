/*
 * Checks whether this app is the current default home app and drives the flow that makes it one:
 * an optional confirmation dialog, then a background check that also tries to register Launcher as
 * the last chosen home activity, then launching the intent from DefaultLauncherIntents with a
 * step-by-step guide popup on top. The work runs as RxJava chains subscribed on the io scheduler
 * and observed on the main thread. Each chain ends in a ResultObserver that adds itself to the
 * shared disposables, so disposing that composite cancels pending flows. Results reach callers
 * only through an optional CompletionCallback.
 */
package com.miui.home.launcher.defaultguide;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.ReflectionHelper;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.util.LauncherUtils3;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

/**
 * Checks whether this launcher is the default home app and guides the user
 * through making it the default.
 */
public final class DefaultLauncherPresenter implements SetDefaultContract.Presenter {

    /**
     * Taken once from the host in the constructor and used for package checks, starting activities
     * and inflating guide views.
     */
    private Context context;
    public SetDefaultContract.ViewHost host;
    /** Set-default dialog; cleared to null in onDismiss. */
    private CustomDialog dialog;
    /**
     * Every ResultObserver, including DailyDefaultObserver and FirstGuideObserver, adds itself
     * here when it starts.
     */
    public io.reactivex.disposables.CompositeDisposable disposables;

    public DefaultLauncherPresenter(SetDefaultContract.ViewHost mHost) {
        host = mHost;
        this.context = host.getContext();
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    /**
     * Emits true if this launcher is not the default yet (after trying to make it
     * the preferred home activity), false otherwise.
     */
    private Observable<Boolean> observeDefaultCheck() {
        // Deferred: checkAndSetDefault runs once per subscription, on the thread chosen by
        // subscribeOn (io in runSetDefaultFlow).
        return Observable.create(this::checkAndSetDefault);
    }

    private void checkAndSetDefault(ObservableEmitter emitter) {
        Intent defaultLauncherIntent =
                DefaultLauncherIntents.getDefaultLauncherIntent(context);
        try {
            // The resolved MIME type, possibly null, fills the resolvedType argument of
            // setLastChosenActivity.
            String type = defaultLauncherIntent.resolveTypeIfNeeded(
                    context.getContentResolver());
            // This filter of MAIN, HOME and DEFAULT is the match recorded together with Launcher
            // as the chosen component.
            if (!isDefaultLauncher()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.MAIN");
                intentFilter.addCategory("android.intent.category.HOME");
                intentFilter.addCategory("android.intent.category.DEFAULT");
                ComponentName componentName =
                        new ComponentName(context, Launcher.class);
                try {
                    // Calls the hidden AppGlobals package manager by reflection. Any failure is
                    // only printed, and true is still emitted, so the settings screen is launched
                    // anyway.
                    ReflectionHelper.invokeMethod(
                            ReflectionHelper.invokeStaticMethod(
                                    Class.forName("android.app.AppGlobals"),
                                    "getPackageManager", null, null),
                            "setLastChosenActivity",
                            new Class[]{
                                    Intent.class, String.class, Integer.TYPE,
                                    IntentFilter.class, Integer.TYPE,
                                    ComponentName.class
                            },
                            new Object[]{
                                    defaultLauncherIntent, type,
                                    PackageManager.MATCH_DEFAULT_ONLY,
                                    intentFilter, IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL,
                                    componentName
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Here true means "not default, guidance needed", not "is default".
                emitter.onNext(true);
                emitter.onComplete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        emitter.onNext(false);
        emitter.onComplete();
    }

    /**
     * Observable: pure check whether default launcher.
     * Returns Boolean with no side effects.
     */
    public final Observable<Boolean> observeIsDefault() {
        // DailyDefaultObserver and FirstGuideObserver consume this value to decide whether to open
        // the dialog.
        return Observable.create(this::emitIsDefault);
    }

    private void emitIsDefault(ObservableEmitter emitter) {
        emitter.onNext(isDefaultLauncher());
        emitter.onComplete();
    }

    /**
     * Any mismatch, including a null result from getDefaultLauncherPackage, gives false.
     */
    public final boolean isDefaultLauncher() {
        return context.getPackageName().equals(
                LauncherUtils3.getDefaultLauncherPackage(context));
    }

    /**
     * Logs the Set_Default_System event under the readable source name, then emits a new intent
     * tagged with source_from.
     */
    private void emitSetDefaultIntent(int from, ObservableEmitter emitter) {
        EventBuilder.create("Set_Default_System")
                .addParam("source", DefaultSetDialog.getSourceName(from))
                .send();
        Intent intent =
                DefaultLauncherIntents.getDefaultLauncherIntent(context);
        intent.putExtra("source_from", from);
        emitter.onNext(intent);
        emitter.onComplete();
    }

    /**
     * Does nothing when shouldSkipSetDefault is true, and always passes a null callback. With
     * isDailyTask false, the flow starts without the dialog.
     */
    public final void requestSetDefault(int from, String extra, boolean isDailyTask) {
        if (LauncherUtils3.shouldSkipSetDefault()) {
            return;
        }

        showSetDefaultDialog(from, extra, isDailyTask, null);
    }

    /**
     * Shows the set-default confirmation dialog when isDailyTask is true and runs the
     * set-default flow after confirm; otherwise runs the set-default flow directly.
     *
     * @param callback nullable
     */
    final void showSetDefaultDialog(int from, String clearMsg, boolean isDailyTask, CompletionCallback callback) {
        if (isDailyTask) {
            dialog = DefaultSetDialog.createSetDefaultDialog(context, from, clearMsg, v -> onDialogConfirmed(from, callback, v));
            // Cancelling (back key, since outside touches are disabled) reports false. Confirming
            // goes through dismiss rather than cancel, so it does not report false here.
            dialog.setOnCancelListener(dialog -> onDialogCancelled(callback, dialog));
            dialog.setOnDismissListener(this::onDialogDismissed);
            dialog.show();
        } else {
            runSetDefaultFlow(from, callback);
        }
    }

    private void onDialogConfirmed(int from, CompletionCallback callback, View v) {
        runSetDefaultFlow(from, callback);
    }

    private static void onDialogCancelled(CompletionCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onComplete(false);
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Drops the reference once the dialog closes, so the field holds only a dialog that is
        // still showing.
        DefaultLauncherPresenter.this.dialog = null;
    }

    private void runSetDefaultFlow(int from, CompletionCallback callback) {
        // The check runs on io, and its value is handled on the main thread by
        // onDefaultCheckResult. The terminal ResultObserver ignores values, so the outcome reaches
        // the caller only through the callback.
        observeDefaultCheck().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<Boolean, ObservableSource>) isDefault -> {
            return onDefaultCheckResult(from, callback, isDefault);
        })).subscribe(new ResultObserver(disposables, (byte) 0));
    }

    /**
     * isDefault carries observeDefaultCheck's value, where true means guidance is needed. True:
     * the intent is built on io and then launched on the main thread. False: the callback gets
     * false and the chain ends with false.
     */
    private ObservableSource onDefaultCheckResult(int sourceFrom, CompletionCallback callback, Boolean isDefault) {
        if (isDefault) {
            return Observable.create(emitter -> {
                emitSetDefaultIntent(sourceFrom, emitter);
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<Intent, ObservableSource>) intent -> {
                return launchSettingsAndGuide(callback, intent);
            }));
        }
        if (callback != null) {
            callback.onComplete(false);
        }
        return Observable.just(false);
    }

    /**
     * Starts the settings intent, then shows one of three guides. The home-resolver case shows
     * enter-home-screen plus select steps, guide_type 2 shows remember-choice plus select, and any
     * other intent shows find-launcher plus select-always. The "1." and "2." arguments are the
     * step prefixes formatted into each string.
     */
    private ObservableSource launchSettingsAndGuide(CompletionCallback callback, Intent intent) {
        boolean success = false;
        try {
            // The settings screen starts before the guide popup. If either throws, success stays
            // false and the callback reports false.
            context.startActivity(intent);
            Context appContext = context;
            if (HomeIntentChecker.isHomeResolver(intent)) {
                View view = LayoutInflater.from(appContext).inflate(R.layout.setting_default_guide_type_two, null);
                TextView stepOne = view.findViewById(R.id.txt_step_one);
                // The second text view in this layout is looked up inside the txt_step_two
                // container.
                TextView stepTwo = view.<View>findViewById(R.id.txt_step_two).findViewById(R.id.txt_find_poco_launcher);
                String stepOneText = String.format(appContext.getResources().getString(R.string.setting_default_enter_home_screen), "1.");
                String stepTwoText = String.format(appContext.getResources().getString(R.string.setting_default_select_poco_launcher), "2.");
                stepOne.setText(stepOneText);
                stepTwo.setText(stepTwoText);
                GuidePopup.show(appContext.getApplicationContext(), view, 87);
            } else if (intent.getIntExtra("guide_type", 1) == 2) {
                View view = LayoutInflater.from(appContext).inflate(R.layout.setting_default_guide_type_two, null);
                TextView stepOne = view.findViewById(R.id.txt_step_one);
                TextView stepTwo = view.findViewById(R.id.txt_find_poco_launcher);
                String stepOneText = String.format(appContext.getResources().getString(R.string.setting_default_remember_choice), "1.");
                String stepTwoText = String.format(appContext.getResources().getString(R.string.setting_default_select_poco_launcher), "2.");
                stepOne.setText(stepOneText);
                stepTwo.setText(stepTwoText);
                GuidePopup.show(appContext.getApplicationContext(), view, 55);
            } else {
                View view = LayoutInflater.from(appContext).inflate(R.layout.setting_default_guide_type_one, null);
                TextView findPocoLauncher = view.findViewById(R.id.txt_find_poco_launcher);
                TextView stepTwo = view.findViewById(R.id.txt_step_two);
                String findPocoLauncherText = String.format(appContext.getResources().getString(R.string.setting_default_find_launcher), "1.");
                String stepTwoText = String.format(appContext.getResources().getString(R.string.setting_default_select_always), "2.");
                findPocoLauncher.setText(findPocoLauncherText);
                stepTwo.setText(stepTwoText);
                GuidePopup.show(appContext.getApplicationContext(), view, 55);
            }
            // Reached only if startActivity, inflation and GuidePopup.show all complete without
            // throwing.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback fires exactly once per launch attempt, with the same value the chain emits.
        if (callback != null) {
            callback.onComplete(success);
        }
        return Observable.just(success);
    }

    /**
     * Terminal subscriber whose handlers do nothing. Subclasses override onNext to act on the
     * value, and errors are swallowed.
     */
    class ResultObserver<T> extends io.reactivex.observers.DisposableObserver<T> {

        private io.reactivex.disposables.CompositeDisposable disposables;

        ResultObserver(io.reactivex.disposables.CompositeDisposable disposables, byte b) {
            this(disposables);
        }

        private ResultObserver(io.reactivex.disposables.CompositeDisposable compositeDisposable) {
            this.disposables = compositeDisposable;
        }

        @Override
        public final void onStart() {
            super.onStart();
            // DisposableObserver calls onStart on subscribe, so registering here makes the
            // subscription cancellable through the shared composite.
            disposables.add(this);
        }

        @Override
        public void onNext(T value) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }
}
