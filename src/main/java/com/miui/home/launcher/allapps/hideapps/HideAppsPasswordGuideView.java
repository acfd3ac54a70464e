/*
 * Shows the hidden-apps page used before a password exists. Its one active control is the
 * set-password button, which asks the running Launcher to open the hide-apps verification screen.
 * All of its page lifecycle callbacks are empty. It reports itself as always at the top and
 * intercepts every touch, so it holds no state between visits.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HideAppsPasswordGuideView extends RelativeLayout implements HideAppsPage {
    public HideAppsPasswordGuideView(Context context) {
        this(context, null);
    }

    public HideAppsPasswordGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsPasswordGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The button lookup must come after the superclass call, because the child views exist
        // only once inflation has finished.
        super.onFinishInflate();
        ((TextView) findViewById(R.id.btn_set_password)).setOnClickListener(this::onSetPasswordClick);
    }

    @Override
    public final void onEnter() {

    }

    @Override
    public final boolean isAtTop() {
        // Fixed at true, since the page has no scroll position to check.
        return true;
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent ev) {
        // Returns true for every event, whatever its action or position.
        return true;
    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onExit() {

    }

    @SensorsDataInstrumented
    private void onSetPasswordClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        Launcher launcher = LauncherAppState.getInstance(getContext()).launcher;
        // If no Launcher is held in the app state, the click is dropped silently.
        if (launcher == null) {
            return;
        }
        launcher.showHideAppsVerify(true);
    }
}
