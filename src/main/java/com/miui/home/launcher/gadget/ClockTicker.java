/*
 * Drives time updates for one clock listener on a Handler and lines each tick up with wall-clock
 * boundaries of the listener's interval. init() creates the handler and tick runnable and must
 * come before start(), stop() or release(). start() refreshes the calendar, cancels any pending
 * tick and runs one at once. Each tick notifies the listener and reposts itself. stop() sets
 * paused and drops the pending tick. A time-zone receiver swaps in a new calendar and notifies
 * when not paused.
 */
package com.miui.home.launcher.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public final class ClockTicker {
    /**
     * Null until start() or a time-zone broadcast, and notifyListener does nothing while it is
     * null, so a listener set before start() gets no immediate callback.
     */
    protected Calendar calendar;
    private final Context context;
    Handler handler;
    protected ClockListener listener;
    /**
     * Checked by both the tick and the receiver, so once set no callback reaches the listener
     * until start() clears it.
     */
    boolean paused = false;
    private TimeZoneReceiver timeZoneReceiver;
    Runnable tickRunnable;

    public interface ClockListener {
        int getUpdateInterval();

        void onTextChanged(String str);

        void onTimeChanged(Calendar calendar);
    }

    final class TimeZoneReceiver extends BroadcastReceiver {
        private TimeZoneReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Calendar.getInstance() builds a calendar in the new default zone; just resetting the
            // millis on the old instance would keep the old zone.
            if (intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")) {
                ClockTicker.this.calendar = Calendar.getInstance();
            }
            if (!ClockTicker.this.paused && ClockTicker.this.listener != null) {
                ClockTicker.this.notifyListener();
            }
        }
    }

    public ClockTicker(Context context) {
        this.context = context;
    }

    /**
     * Without this call handler and tickRunnable stay null, and start() or stop() would throw.
     */
    public final void init() {
        this.paused = false;
        this.handler = new Handler();
        this.tickRunnable = new Runnable() {
            @Override
            public final void run() {
                // When paused or without a listener the runnable does not repost, so the chain
                // ends and only start() begins it again.
                if (!ClockTicker.this.paused) {
                    if (ClockTicker.this.listener != null) {
                        ClockTicker.this.notifyListener();
                        // The interval must be positive, because the modulo below divides by it.
                        // For example, with 60000 and the clock 15000 ms past a minute, the next
                        // tick is posted 45000 ms ahead, on the minute.
                        int updateInterval = ClockTicker.this.listener.getUpdateInterval();
                        // schedule the next tick on the next interval boundary of wall-clock time
                        ClockTicker.this.handler.postAtTime(ClockTicker.this.tickRunnable, SystemClock.uptimeMillis() + ((long) updateInterval)
                                - (System.currentTimeMillis() % ((long) updateInterval)));
                    }
                }
            }
        };
    }

    public final void start() {
        this.calendar = Calendar.getInstance();
        // Cancelling first keeps a second chain of ticks from running next to one already queued.
        this.handler.removeCallbacks(this.tickRunnable);
        this.paused = false;
        this.tickRunnable.run();
    }

    public final void stop() {
        this.paused = true;
        this.handler.removeCallbacks(this.tickRunnable);
    }

    public final void registerTimeZoneReceiver() {
        // Registering only when no receiver is held makes repeated calls harmless, and unregister
        // clears the field so it can register again.
        if (this.timeZoneReceiver == null) {
            this.timeZoneReceiver = new TimeZoneReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
            this.context.registerReceiver(this.timeZoneReceiver, filter);
        }
    }

    public final void unregisterTimeZoneReceiver() {
        if (this.timeZoneReceiver != null) {
            this.context.unregisterReceiver(this.timeZoneReceiver);
            this.timeZoneReceiver = null;
        }
    }

    public final void release() {
        stop();
        unregisterTimeZoneReceiver();
    }

    public final void setListener(ClockListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (this.listener != null) {
            if (this.calendar != null) {
                // The same calendar instance is reused and set to the current time for every
                // callback.
                this.calendar.setTimeInMillis(System.currentTimeMillis());
                try {
                    this.listener.onTimeChanged(this.calendar);
                } catch (Exception e) {
                    Log.e("gadget.Clock", e.toString());
                }
            }
        }
    }
}
