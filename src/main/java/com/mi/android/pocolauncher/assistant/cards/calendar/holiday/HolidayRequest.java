/*
 * Builds a GET request from the device locale and the UTC day start, sends it asynchronously with
 * OkHttp, and hands the raw body to a CalendarMonitor.DataCallback. Parsing is left to the
 * callback.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.holiday;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mi.android.pocolauncher.assistant.cards.calendar.CalendarMonitor;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the public holidays of the user's region from the calendar service: a JSON array of
 * {id, name, description, icon}.
 */
public final class HolidayRequest {
    private static final String HOLIDAY_LIST_URL = "http://calendar.example/holiday/list";

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HolidayRequest(Context context) {
    }

    /**
     * Asynchronous; the callback gets the JSON text on the main thread, or null when the request
     * failed.
     */
    public void requestHolidays(final CalendarMonitor.DataCallback callback) {
        Locale locale = Locale.getDefault();
        // Country and language come from the default locale. millis is today's 00:00 UTC, so every
        // request on the same UTC day carries the same value.
        String url = Uri.parse(HOLIDAY_LIST_URL).buildUpon()
                .appendQueryParameter("region", locale.getCountry())
                .appendQueryParameter("lang", locale.getLanguage())
                .appendQueryParameter("millis", String.valueOf(HolidayHelper.startOfDayMillis("UTC")))
                .build().toString();
        // enqueue runs the call on OkHttp's dispatcher threads, and both callbacks arrive there,
        // not on the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or a missing body gives null, the same as a network failure.
                // string() reads the whole body into memory.
                String body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                // Closing releases the connection back to the client's pool.
                response.close();
                deliver(callback, body);
            }
        });
    }

    private void deliver(final CalendarMonitor.DataCallback callback, final String json) {
        // Posting moves delivery to the main looper, so the callback may touch views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDataCallback(json);
            }
        });
    }
}
