package com.mi.android.pocolauncher.assistant.stock.activity;

import android.os.Bundle;

import com.githang.statusbar.c;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;

/**
 * Subclasses supply the layout, set right after super.onCreate, and the status bar color passed to
 * c.a.
 */
public abstract class StockBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        c.a(this, getStatusBarColor());
    }

    protected abstract int getLayoutId();

    protected abstract int getStatusBarColor();


    @Override
    public boolean useDirectBootAware() {
        return false;
    }
}
