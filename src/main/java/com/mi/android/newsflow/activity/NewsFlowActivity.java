/*
 * Main news-feed screen. Over the system wallpaper it lays a tinted mask and a NewsFlowView, and
 * it adds two header actions: a language picker and a dialog that adds a home-screen shortcut.
 * key_news_from records how the screen was opened, 0 from start and 1 from a shortcut. That value
 * hides the back icon and is reported to analytics. Choosing a language stores it in NewsFlowPrefs
 * and asks the feed view to hide its refresh control. The mask colour is chosen from the style
 * config once, then cached and used for both the navigation bar and the mask view.
 */
package com.mi.android.newsflow.activity;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.analytics.NewsFlowAnalytics;
import com.mi.android.newsflow.config.AppConfig;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.mi.android.newsflow.pop.LanguagePopup;
import com.mi.android.newsflow.pop.Popup;
import com.mi.android.newsflow.view.NewsFlowView;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

public class NewsFlowActivity extends BaseActivity {
    /**
     * A value of 0 means not computed yet; see getMaskColor.
     */
    private int cachedMaskColor;
    /**
     * Kept so that onDestroy can dismiss a dialog that is still showing.
     */
    private CommonDialog dialog;
    private LanguagePopup languagePopup;
    private View maskView;
    private NewsFlowView newsFlowView;
    private int newsFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, the same value that start passes.
        newsFrom = getIntent().getIntExtra("key_news_from", 0);
        // Runs before setContentView. This first call fills the mask colour cache.
        getWindow().setNavigationBarColor(getMaskColor());
        setContentView(R.layout.nf_news_flow_activity);
        View container = findViewById(R.id.container);
        maskView = findViewById(R.id.background_mask);
        newsFlowView = (NewsFlowView) findViewById(R.id.news_flow_view);
        // Uses the current wallpaper drawable as the background. onDestroy later calls
        // forgetLoadedWallpaper to drop the manager's loaded copy.
        container.setBackground(WallpaperManager.getInstance(this).getDrawable());
        ActionBar bar = (ActionBar) findViewById(R.id.action_bar);
        bar.setTitle(R.string.nf_news_title);
        bar.setTitleColor(R.color.white);
        bar.setBackIconColor(R.color.white);
        View actions = LayoutInflater.from(this).inflate(R.layout.nf_layout_header_actions, null, false);
        actions.findViewById(R.id.btn_lan).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The popup is created later in onCreate, but clicks arrive only after onCreate
                // returns, so languagePopup is set by then.
                languagePopup.show(v);
            }
        });
        actions.findViewById(R.id.btn_add_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // A new dialog is built on every tap, and the field always points at the latest
                // one.
                NewsFlowActivity.this.dialog = new CommonDialog.Builder(NewsFlowActivity.this).dim().setTitle(R.string.nf_news_widget_create_tip).setMessage(R.string.nf_tip_create_widget).setPositiveButton(R.string.nf_add, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // On API 26 and up, the system shortcut pin request is used. Older
                        // versions fall through to the legacy INSTALL_SHORTCUT broadcast below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ShortcutManager shortcutManager = (ShortcutManager) NewsFlowActivity.this.getSystemService("shortcut");
                            // If the service is missing or pinning is not supported, the handler
                            // returns without a toast or an analytics event.
                            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                                Intent intent = new Intent(NewsFlowActivity.this, NewsFlowActivity.class);
                                intent.setAction("android.intent.action.VIEW");
                                intent.putExtra("key_news_from", 1);
                                // The pinned shortcut reopens this activity with key_news_from 1.
                                // Once the pin succeeds, the system sends the broadcast to
                                // NewsFlowShortcutReceiver.
                                shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(NewsFlowActivity.this, "nf_shortcut").setIcon(Icon.createWithResource(NewsFlowActivity.this, R.drawable.ic_poco_news_yellow)).setShortLabel(NewsFlowActivity.this.getResources().getString(R.string.nf_news_title)).setIntent(intent).build(), PendingIntent.getBroadcast(NewsFlowActivity.this, 0, new Intent(NewsFlowActivity.this, NewsFlowShortcutReceiver.class), 134217728).getIntentSender());
                                return;
                            }
                            return;
                        }
                        // On the legacy path, the broadcast carries the name, the icon and an
                        // inner intent with key_news_from 1. Success is shown and tracked right
                        // after sending, without any reply from the launcher.
                        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", NewsFlowActivity.this.getResources().getString(R.string.nf_news_title));
                        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(NewsFlowActivity.this, R.drawable.ic_poco_news_yellow));
                        Intent intent2 = new Intent(NewsFlowActivity.this.getApplicationContext(), NewsFlowActivity.class);
                        intent2.putExtra("key_news_from", 1);
                        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent2);
                        NewsFlowActivity.this.sendBroadcast(shortcutIntent);
                        Toast.makeText(NewsFlowActivity.this, NewsFlowActivity.this.getResources().getString(R.string.nf_news_widget_add_success), Toast.LENGTH_SHORT).show();
                        NewsFlowAnalytics.trackSourceB(true);
                    }
                }).setNegativeButton(R.string.nf_no_thanks, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Only the reference is cleared here.
                        NewsFlowActivity.this.dialog = null;
                    }
                }).create();
                NewsFlowActivity.this.dialog.show();
            }
        });
        bar.actionContainer.addView(actions);
        // When opened from a shortcut (1), the back icon is hidden. The back listener set below
        // stays in place.
        if (this.newsFrom == 1) {
            bar.backIcon.setVisibility(View.GONE);
        }
        bar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                NewsFlowActivity.this.finish();
            }
        });
        this.languagePopup = new LanguagePopup(this);
        this.languagePopup.callback = new Popup.PopupCallback() {
            @Override
            public void onSelected(Popup popup, int index, Object data) {
                // data is cast to String, so the language popup must pass a String as its item
                // data.
                NewsFlowPrefs.putString("nf_language", (String) data);
                NewsFlowActivity.this.newsFlowView.hideRefresh();
            }

            @Override
            public void onDismiss() {
                // Dismissal goes through the popup itself.
                NewsFlowActivity.this.languagePopup.dismiss();
            }
        };
        View refresh = findViewById(R.id.btn_scroll_top);
        NewsFlowView newsFlowView = this.newsFlowView;
        // Resets the feed view's refresh state directly. The presenter is told a refresh is done,
        // the scroll counter goes back to 0 and the refresh clock restarts now.
        newsFlowView.presenter.onRefreshDone();
        newsFlowView.scrollCount = 0;
        newsFlowView.lastRefreshTime = System.currentTimeMillis();
        // The scroll-to-top button is given to the feed view as its refresh view.
        this.newsFlowView.setRefreshView(refresh);
        int maskColor = getMaskColor();
        // Rebuilds the same ARGB value from its four channels, so the mask gets exactly the cached
        // colour. The navigation bar got the same colour earlier.
        this.maskView.setBackgroundColor(Color.argb(Color.alpha(maskColor), Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor)));
        // Passes true for the in-app route (0) and false for the shortcut route (1).
        NewsFlowAnalytics.trackSourceA(this.newsFrom == 0);
    }

    private int getMaskColor() {
        // If the computed colour is 0 (fully transparent), nothing is cached and the resources are
        // read again on each call.
        if (this.cachedMaskColor == 0) {
            this.cachedMaskColor = AppConfig.getInstance().styleConfig.isNewStyle() ? getResources().getColor(R.color.nf_flow_view_mask) : getResources().getColor(R.color.nf_flow_view_old_mask);
        }
        return this.cachedMaskColor;
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed before the activity is torn down.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
        super.onDestroy();
        WallpaperManager.getInstance(this).forgetLoadedWallpaper();
    }

    /**
     * Route 0 marks an in-app launch, so the back icon stays visible.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NewsFlowActivity.class);
        intent.putExtra("key_news_from", 0);
        context.startActivity(intent);
    }

    @Override
    public void onNetWorkChanged(boolean connected) {
    }
}
