package com.miui.home.launcher.defaultguide;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

/**
 * Observer for the first-guide default check.
 *
 * If the launcher is not the default, shows the set-default dialog
 * and passes the callback through to the Presenter.
 */
public final class FirstGuideObserver extends DefaultLauncherPresenter.ResultObserver {
    final DefaultLauncherPresenter presenter;
    final SetDefaultContract.Presenter.CompletionCallback callback;

    public FirstGuideObserver(DefaultLauncherPresenter presenter1, io.reactivex.disposables.CompositeDisposable disposables, SetDefaultContract.Presenter.CompletionCallback completionCallback) {
        presenter1.super(disposables, (byte) 0);
        callback = completionCallback;
        presenter = presenter1;
    }

    @Override
    public final void onNext(Object o) {
        boolean isDefault = (Boolean) o;
        if (!isDefault) {
            // Calls showSetDefaultDialog directly, so shouldSkipSetDefault is not consulted.
            // Source 1 is logged as after_clean.
            presenter.showSetDefaultDialog(1, "", true, callback);
            // Cleared as soon as the dialog is shown, whatever the user later chooses.
            DefaultPrefManager.sInstance.setSettingDefaultInFirstGuide(false);
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }
}
