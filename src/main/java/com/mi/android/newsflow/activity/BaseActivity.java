/*
 * Base for the news-flow screens. Each instance creates a NetworkChangeWatcher, registers itself
 * as the listener when it is created and unregisters when it is destroyed. onNetWorkChanged is
 * left as an empty hook for subclasses.
 */
package com.mi.android.newsflow.activity;

import android.os.Bundle;

import com.mi.android.globallauncher.commonlib.receiver.NetworkChangeWatcher;

public abstract class BaseActivity extends com.mi.android.globallauncher.commonlib.base.BaseActivity implements NetworkChangeWatcher.NetworkChangeListener {
    NetworkChangeWatcher networkHelper = new NetworkChangeWatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.networkHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.networkHelper.unregister(this);
    }

    @Override
    public void onNetWorkChanged(boolean available) {
    }
}
