package com.mi.android.newsflow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.analytics.NewsFlowAnalytics;

/**
 * Told by the system once the user has confirmed pinning the news shortcut requested from
 * NewsFlowActivity: shows the "added" toast and reports the in-feed add.
 */
public class NewsFlowShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, context.getResources().getString(R.string.nf_news_widget_add_success), Toast.LENGTH_SHORT).show();
        NewsFlowAnalytics.trackSourceB(true);
    }
}
