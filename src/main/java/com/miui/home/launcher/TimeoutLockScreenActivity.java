/*
 * Lowers the window to a brightness passed in the intent and hides the system bars. It then sets
 * the system screen-off timeout to 10 ms, so the display goes dark almost at once. The activity
 * keeps the old timeout and writes it back in onStop before finishing, so every start and stop
 * pair leaves the setting as it found it.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.mi.android.globallauncher.commonlib.util.ContextUtils;

public class TimeoutLockScreenActivity extends Activity {
    private int savedScreenOffTimeout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0.0f, the darkest window brightness.
        float screenBrightness = getIntent().getFloatExtra("brightness_value", 0.0f);

        WindowManager.LayoutParams layoutParams;
        layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        getWindow().setAttributes(layoutParams);
        // immersive sticky, fullscreen and hidden navigation bar
        getWindow().getDecorView().setSystemUiVisibility(4102);

        // turn the screen off almost at once; the previous timeout is restored in onStop
        savedScreenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The -1 default from getInt means the setting could not be read, and in that case nothing
        // is written back.
        if (savedScreenOffTimeout >= 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenOffTimeout);
        }
        // Finishing on every stop ends the activity once the screen turns off, so a later start
        // reads the timeout again.
        finish();
    }
}
