/*
 * Picks a start-up guide, shows its view in a white full-screen window when a guide is due, and
 * then hands off to the home screen. onCreate chooses the guide and installs its view. It points
 * the guide's guideHost at onGuideFinished, so the guide's finishGuiding call leads to
 * startHomeActivity, which launches the home intent and finishes this activity. Permission results
 * for request code 3 are forwarded to the same guide, so startUpGuide must already be set when one
 * arrives.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.guide.BaseGuide;
import com.miui.home.launcher.guide.StartUpGuideFactory;
import com.miui.home.launcher.guide.StoragePermissionGuide;
import com.miui.home.launcher.guide.WallpaperGuide;
import com.miui.home.launcher.util.LauncherUtils3;

public class SplashActivity extends Activity {

    public BaseGuide startUpGuide;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The framework receives the context returned by ContextUtils.wrap instead of newBase, so
        // lookups this activity makes through its base context go through that wrapper.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final StartUpGuideFactory.StartUpMode mode;
        // Three modes are computed, but the switch below maps only DEFAULT_LAUNCHER to the storage
        // permission guide; the Korean and other third-party modes both get WallpaperGuide.
        if (LauncherUtils3.isDefaultLauncher()) {
            mode = StartUpGuideFactory.StartUpMode.DEFAULT_LAUNCHER;
        } else {
            mode = ("KR".equals(RegionUtil.getRegion(this))) ? StartUpGuideFactory.StartUpMode.KOREA_THIRD_PARTY_LAUNCHER : StartUpGuideFactory.StartUpMode.THIRD_PARTY_LAUNCHER;
        }
        BaseGuide guide;
        switch (mode) {
            case DEFAULT_LAUNCHER:
                guide = new StoragePermissionGuide(this);
                break;
            default:
                guide = new WallpaperGuide(this);
                break;
        }
        this.startUpGuide = guide;

        // When no guide should show, the activity goes straight to the home screen and finishes
        // without ever setting a content view.
        if (BaseGuide.shouldShowGuide()) {
            this.startUpGuide.createView();
            if (this.startUpGuide.getGuideView() != null) {
                // requestWindowFeature has to run before setContentView below, or the framework
                // throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = getWindow();
                if (window != null) {
                    // Only one of the two branches applies, and the light-navigation-bar case wins.
                    // With neither, no system UI flags are set.
                    if (LauncherUtils3.isLightNavBar()) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    } else if (LauncherUtils3.isLightStatusBar()) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    if (LauncherUtils3.hasDisplayCutout) {
                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                        attributes.layoutInDisplayCutoutMode = 1;
                        getWindow().setAttributes(attributes);
                    }
                    // The window is laid out under the system bars and both bars are painted
                    // white, so the guide view fills the whole screen.
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.WHITE);
                    window.setNavigationBarColor(Color.WHITE);
                }
                if (getWindow() != null) {
                    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                setContentView(this.startUpGuide.getGuideView());
            } else {
                startHomeActivity();
            }
            // The host is attached even when the guide had no view; finishGuiding on it leads to
            // startHomeActivity.
            this.startUpGuide.guideHost = this::onGuideFinished;
            // A guide that needs no user action is marked shown and finished at once, so the home
            // screen starts without waiting for input.
            if (!this.startUpGuide.needsGuide()) {
                BaseGuide.markGuideShown();
                this.startUpGuide.guideHost.finishGuiding();
            }
        } else {
            startHomeActivity();
        }
    }

    private void onGuideFinished() {
        startHomeActivity();
    }

    private void startHomeActivity() {
        // Targets this app's own HOME activity. If that start throws, the same intent is retried
        // with an explicit component for Launcher. finish() sits in finally, so the splash closes
        // whether or not either start succeeds, and an exception from the retry still propagates
        // after it.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(0x10000000);
        homeIntent.addFlags(0x2000000);
        homeIntent.addFlags(0x1000000);
        homeIntent.addFlags(0x200000);
        try {
            homeIntent.setPackage(getPackageName());
            startActivity(homeIntent);
        } catch (Exception ex) {
            homeIntent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(homeIntent);
        } finally {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the Back key-down, so Back cannot leave the splash; every other key
        // returns false without reaching the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (3 == requestCode) {
            // A result with anything other than exactly one permission, or with the first one not
            // granted, counts as a refusal. The guide is told, and the current rationale answer
            // for reading external storage is saved under request_permission.
            if (permissions.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                this.startUpGuide.onResult(false);
                boolean bNeverAsk = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE");
                DefaultPrefManager.sInstance.putBoolean("request_permission", bNeverAsk);
            } else {
                this.startUpGuide.onResult(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
