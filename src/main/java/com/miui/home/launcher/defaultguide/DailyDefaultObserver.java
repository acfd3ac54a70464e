package com.miui.home.launcher.defaultguide;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

/**
 * Observer for the daily default check.
 *
 * If the launcher is not the default, shows the set-default dialog
 * (without callback) and records the time of the daily prompt.
 */
public final class DailyDefaultObserver extends DefaultLauncherPresenter.ResultObserver {
    final DefaultLauncherPresenter presenter;

    public DailyDefaultObserver(DefaultLauncherPresenter presenter1, io.reactivex.disposables.CompositeDisposable disposables) {
        presenter1.super(disposables, (byte) 0);
        presenter = presenter1;
    }

    @Override
    public final void onNext(Object o) {
        // o is the Boolean from the default check; a null value would throw on unboxing.
        boolean isDefault = (Boolean) o;
        if (!isDefault) {
            // Source 2 is logged as every_day. The time is recorded even when requestSetDefault
            // returns early.
            presenter.requestSetDefault(2, "", true);
            DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
        }
    }
}
