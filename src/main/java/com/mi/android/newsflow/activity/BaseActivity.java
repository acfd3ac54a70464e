package com.mi.android.newsflow.activity;

import android.os.Bundle;

import com.mi.android.globallauncher.commonlib.network.NetworkChangeHelper;

public abstract class BaseActivity extends com.mi.android.globallauncher.commonlib.base.BaseActivity implements NetworkChangeHelper.OnNetworkChangedListener {
    /**
     * Registered in onCreate and unregistered in onDestroy; subclasses must call super in both to
     * keep the pair balanced.
     */
    NetworkChangeHelper networkHelper = new NetworkChangeHelper(this);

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
