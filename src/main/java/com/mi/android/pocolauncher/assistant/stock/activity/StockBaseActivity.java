package com.mi.android.pocolauncher.assistant.stock.activity;

import android.os.Bundle;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;

/**
 * Subclasses supply the layout, set right after super.onCreate, and the status bar color passed to
 * StatusBarCompat.setStatusBarColor.
 */
public abstract class StockBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        StatusBarCompat.setStatusBarColor(this, getStatusBarColor());
    }

    protected abstract int getLayoutId();

    protected abstract int getStatusBarColor();


    @Override
    public boolean useDirectBootAware() {
        return false;
    }
}
