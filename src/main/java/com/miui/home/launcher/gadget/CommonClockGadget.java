/*
 * Shows the current time and date in a launcher gadget and refreshes them through ClockTicker,
 * which calls back onTimeChanged. onAttach builds the layout, looks up the two text views and sets
 * their fonts, so it has to run before onTimeChanged or updateTextColor, which both use those
 * views. The lifecycle callbacks come in pairs on the ticker: attach and detach init and release
 * it, start and stop register and unregister its time-zone receiver, and resume and pause start
 * and stop it. Each callback also sets or clears its own bit in stateFlags. Tapping the gadget
 * opens the alarms screen.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.Calendar;

public class CommonClockGadget extends Gadget implements ClockTicker.ClockListener {
    private boolean centered;
    private final ClockTicker ticker;
    private final String dateFormat;
    private TextView timeView;
    private TextView dateView;
    // Bit 1: attached, bit 2: started, bit 4: resumed.
    private int stateFlags = 0;
    private Context context;

    /**
     * The centered flag decides two things: where the clock sits in onAttach and whether
     * onTimeChanged writes the time on one line or two.
     */
    public CommonClockGadget(Context context, boolean centered) {
        super(context);
        this.context = context;
        this.centered = centered;
        ticker = new ClockTicker(context);
        LauncherUtils3.checkAlarmClock();
        // The intent is built once here, and every click reuses it.
        final Intent intent = new Intent("android.intent.action.SHOW_ALARMS");
        setOnClickListener(view ->  {
            launchAlarmClock(intent, view);
        });
        dateFormat = context.getString(R.string.gadget_common_clock_date);
    }

    /**
     * When no flag is given, the gadget is centered.
     */
    public CommonClockGadget(Context context) {
        this(context, true);
    }

    private void launchAlarmClock(Intent intent, View view) {
        LauncherApplication.startActivityWithView(getContext(), intent, this);
    }

    @Override
    public final void onAttach() {
        // Sets bit 1. The matching masks in the other callbacks are complements: -2 is ~1, -3 is
        // ~2 and -5 is ~4, so each one clears only its own bit.
        stateFlags |= 1;
        inflate(context, R.layout.gadget_common_clock, this);

        LinearLayout clockLL = (LinearLayout) findViewById(R.id.clock_gadget_container);
        RelativeLayout.LayoutParams rl;
        // The clock is centered in its parent (rule 13, CENTER_IN_PARENT) only when both the
        // launcher setting and the centered flag allow it; otherwise it is pinned to the top (rule
        // 10, ALIGN_PARENT_TOP).
        if (!LauncherUtils3.shouldCenterClock() || !centered) {
            rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(10);
            clockLL.setLayoutParams(rl);
        } else {
            rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(13);
            clockLL.setLayoutParams(rl);
        }

        timeView = findViewById(R.id.clock_gadget_time);
        dateView = findViewById(R.id.clock_gadget_date);

        // If an asset font cannot be loaded, the exception is caught, the views keep their default
        // typefaces and attach goes on to set up the ticker.
        try {
            Typeface timeTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/common_clock_time.otf");
            Typeface tTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/common_clock_date.ttf");
            timeView.setTypeface(timeTypeface);
            dateView.setTypeface(tTypeface);
        } catch (RuntimeException e) {
            CommonClockGadget.class.getSimpleName();
            new StringBuilder("exception:").append(e.getMessage());
        }

        ticker.setListener(this);
        ticker.init();
    }

    @Override
    public final void onDetach() {
        stateFlags &= -2;
        ticker.release();
    }

    @Override
    public final void onPause() {
        stateFlags &= -5;
        ticker.stop();
    }

    @Override
    public final void onResume() {
        stateFlags |= 4;
        ticker.start();
    }

    @Override
    public final void onStart() {
        stateFlags |= 2;
        ticker.registerTimeZoneReceiver();
    }

    @Override
    public final void onStop() {
        stateFlags &= -3;
        ticker.unregisterTimeZoneReceiver();
    }

    @Override
    public final void onTimeChanged(Calendar calendar) {
        // For example, at 14:07 a centered clock shows "14:07" in 24-hour mode and "02:07" in
        // 12-hour mode, while a non-centered one puts the hours above the minutes, as "14" over
        // "07".
        timeView.setText(DateFormat.is24HourFormat(context)
                ? DateFormat.format(centered ? "HH:mm" : "HH\nmm", calendar)
                : DateFormat.format(centered ? "hh:mm" : "hh\nmm", calendar));
        dateView.setText(DateFormat.format(dateFormat, calendar));
    }

    @Override
    public final void onBundleChanged(Bundle bundle) {
    }

    @Override
    public int getUpdateInterval() {
        // 60000 ms is one minute, which matches the minute resolution of the time format.
        return 60000;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onRecycle() {
    }

    @Override
    public final void onSave() {
    }

    @Override
    public final void onTextChanged(String s) {
    }

    @Override
    public final void updateTextColor() {
        super.updateTextColor();
        // The color is chosen again on every call, so a theme switch takes effect the next time
        // this runs.
        int color = context.getResources().getColor(ThemeUtils.isDarkMode()
                ? R.color.common_clock_text_color_dark
                : R.color.common_clock_text_color);
        timeView.setTextColor(color);
        dateView.setTextColor(color);
    }
}
