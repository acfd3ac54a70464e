package com.mi.android.newsflow.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFlowShortcutReceiverTest {

    @Test
    public void aConfirmedPinTellsTheUserTheShortcutWasAdded() {
        Context context = RuntimeEnvironment.getApplication();
        // The system answers a confirmed pin request with the PendingIntent the feed passed, which
        // names this receiver.
        new NewsFlowShortcutReceiver().onReceive(context, new Intent(context, NewsFlowShortcutReceiver.class));

        assertEquals("News shortcut added to the Home screen", ShadowToast.getTextOfLatestToast());
    }
}
