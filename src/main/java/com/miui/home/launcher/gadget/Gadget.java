package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A built-in home-screen widget view (clean button, clock, search bar, screen-off button). Its tag
 * is the CellSpan it stands for. The launcher drives the lifecycle through onCreate, onStart,
 * onResume, onPause, onStop and onDestroy; the build and attach hooks below are the subclasses'
 * own, and onCreate and onRemoved call them in order.
 */
public abstract class Gadget extends FrameLayout {
    protected final Context mContext;

    public Gadget(Context context) {
        super(context);
        mContext = context;
    }

    /** Builds the view and attaches it to its data; called once, right after the factory made it. */
    public void onCreate() {
        init();
        initView();
        onAttach();
        onAttached();
        updateTheme();
        updateTextColor();
    }

    /** Leaves the launcher for good: undoes what onCreate attached. */
    public void onRemoved() {
        onDetach();
        onDetached();
        onRecycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigChanged();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent() {
    }

    /** The app-widget host started listening again. */
    public void enableListening() {
        onAppWidgetHostResume();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onEditModeChanged() {
    }

    protected void init() {
    }

    protected void initView() {
    }

    public void onAttach() {
    }

    public void onAttached() {
    }

    public void onDetach() {
    }

    public void onDetached() {
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public void onRestoreState(Bundle state) {
    }

    public void onBundleChanged(Bundle bundle) {
    }

    public void onConfigChanged() {
    }

    public void onAppWidgetHostResume() {
    }

    public void onRecycle() {
    }

    public void onSave() {
    }

    public void updateTheme() {
    }

    public void updateTextColor() {
    }
}
