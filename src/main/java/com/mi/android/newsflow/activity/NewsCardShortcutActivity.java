/*
 * Answers a launcher's create-shortcut request. When started with the CREATE_SHORTCUT action, it
 * returns a result intent that carries the news title, the news icon and an inner intent. That
 * inner intent opens NewsFlowActivity with key_news_from set to 1. The activity then records the
 * shortcut source in analytics. With any other action, it only finishes.
 */
package com.mi.android.newsflow.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.analytics.NewsFlowAnalytics;

public class NewsCardShortcutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shortcut = new Intent("android.intent.extra.shortcut.INTENT");
        Intent intent = getIntent();
        if ("android.intent.action.CREATE_SHORTCUT".equals(intent.getAction())) {
            Intent shortcutIntent = new Intent("android.intent.extra.shortcut.INTENT");
            shortcutIntent.setComponent(new ComponentName(getPackageName(), NewsFlowActivity.class.getName()));
            shortcutIntent.putExtra("key_news_from", 1);
            shortcut.setComponent(intent.getComponent());
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            shortcut.putExtra("android.intent.extra.shortcut.NAME", getResources().getString(R.string.nf_news_title));
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_poco_news_yellow));
            shortcut.putExtra("key_news_from", 1);
            // -1 equals Activity.RESULT_OK, so the caller receives the shortcut extras as a
            // successful result.
            setResult(-1, shortcut);
            NewsFlowAnalytics.trackSourceB(false);
        }
        // Runs for every action, so this activity never stays on screen.
        finish();
    }
}
