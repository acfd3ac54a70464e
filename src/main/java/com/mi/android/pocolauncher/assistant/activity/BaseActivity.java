/*
 * Base activity that attaches a direct-boot-aware context, requests the required permissions on
 * create, and finishes when the home key is pressed. useDirectBootAware and
 * needRequestAllPermissions let subclasses turn the first two off. onCreate registers a home-key
 * watcher and a network watcher with this activity as listener, and onDestroy unregisters both.
 * Network changes are passed on to onNetworkConnected, which does nothing unless a subclass
 * overrides it.
 */
package com.mi.android.pocolauncher.assistant.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mi.android.globallauncher.commonlib.receiver.HomeKeyWatcher;
import com.mi.android.globallauncher.commonlib.receiver.NetworkChangeWatcher;
import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.mi.android.globallauncher.commonlib.util.PermissionUtils;

public abstract class BaseActivity extends AppCompatActivity implements HomeKeyWatcher.HomeKeyListener, NetworkChangeWatcher.NetworkChangeListener {

    private HomeKeyWatcher mHomeWatcher;
    private NetworkChangeWatcher mNetWorkWatcher;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so an override of useDirectBootAware must not depend on
        // anything set up there.
        if (useDirectBootAware()) {
            super.attachBaseContext(ContextUtils.createDirectBootAwareContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (needRequestAllPermissions()) {
            PermissionUtils.requestRequiredPermissions(this);
        }

        mHomeWatcher = new HomeKeyWatcher(this);
        mHomeWatcher.register(this);

        mNetWorkWatcher = new NetworkChangeWatcher(this);
        mNetWorkWatcher.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHomeWatcher.unregister(this);
        mNetWorkWatcher.unregister(this);
    }

    @Override
    public void onHomeKeyPressed() {
        // The isFinishing check stops a second home press from calling finish again while the
        // activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onNetWorkChanged(boolean isConnected) {
        onNetworkConnected(isConnected);
    }

    protected void onNetworkConnected(boolean isConnected) {}

    protected boolean needRequestAllPermissions() {
        return true;
    }

    protected boolean needRequestPermission() {
        return true;
    }

    public boolean useDirectBootAware() {
        return true;
    }
}
