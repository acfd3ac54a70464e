/*
 * Checks that the search result page loads the URL it was given and, once closed, reports how long
 * it was open to a bound service. A Messenger on the main looper stands in for the service's
 * binder, so each message the page sends lands in a list. The activity runs its full lifecycle,
 * and the main looper is drained after setup and again after destroy before the list is read.
 */
package com.mi.android.pocolauncher.assistant.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.webkit.WebView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.services.RemoteAssistService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchWebViewTest {

    @Test
    public void showsTheResultPageAndReportsHowLongItWasOpen() {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
        // Stands in for the analytics service's messenger, to see what the page reports.
        final List<Message> reports = new ArrayList<>();
        // The handler runs on the main looper, so messages reach the list only when the test idles
        // that looper.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original after
                // handleMessage returns, which would leave a stored reference blank.
                reports.add(Message.obtain(msg));
            }
        });
        // Any bindService call for this component now receives this binder, so the page talks to
        // the test's messenger.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteAssistService.class), service.getBinder());

        // The intent a search-engine query sends.
        Intent intent = new Intent("com.mi.android.globallauncher.global_webview")
                .setClass(app, GlobalSearchWebView.class)
                .putExtra("title", "weather")
                .putExtra("url", "https://search.example/search?q=weather");
        ActivityController<GlobalSearchWebView> controller =
                Robolectric.buildActivity(GlobalSearchWebView.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = controller.get().findViewById(R.id.webview);
        assertEquals("https://search.example/search?q=weather", shadowOf(page).getLastLoadedUrl());

        // The report is expected only after the full teardown; idling afterwards delivers anything
        // posted to the handler during destroy.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reports.size());
        assertEquals(1, reports.get(0).what);
        // The default of -1 makes a missing "time" key fail this check, so the message must carry
        // a non-negative duration.
        assertTrue(reports.get(0).getData().getLong("time", -1) >= 0);
        // One unbound connection shows that the page also releases its binding when it is
        // destroyed.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
