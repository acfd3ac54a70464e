/*
 * Shows a web page inside a WebviewFragment under a custom action bar, plus a download button that
 * opens an app-store listing. onCreate reads the title and url extras first and then builds the
 * view, because initView loads the url that initData stored. An absent or empty url leaves the
 * fragment with nothing loaded. The back button finishes the activity, and both button taps are
 * recorded for analytics before acting.
 */
package com.mi.android.pocolauncher.assistant.stock.hybrid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.fragment.WebviewFragment;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Keep
public class StockWebActivity extends StockBaseActivity {

    private CustomActionBar mActionBar;

    private static final String TAG = "StockWebActivity";
    /**
     * Package id of the app whose store listing the download button opens.
     */
    private static final String LAOHU_PACKAGE_NAME = "com.tigerbrokers.stock";
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    private String title;
    private String url;

    private WebviewFragment mWebFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ms_stock_hybrid_layout;
    }

    private void initData() {
        if (getIntent() == null) {
            return;
        }

        // Each extra is copied only when its key is present, so a missing key leaves title or url
        // null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(KEY_TITLE)) {
                title = b.getString(KEY_TITLE);
            }
            if (b.containsKey(KEY_URL)) {
                url = b.getString(KEY_URL);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {

        // The fragment is taken from the inflated layout through the platform FragmentManager,
        // which matches the HONEYCOMB target annotation.
        mWebFragment = (WebviewFragment) getFragmentManager().findFragmentById(R.id.webview_fragment);
        mActionBar = (CustomActionBar)findViewById(R.id.action_bar);
        mActionBar.setTitle(getResources().getString(R.string.ms_webull_title));
        mActionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        mActionBar.setOnBackPressListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            finish();
        });
        // TextUtils.isEmpty covers both null and "", so neither case starts a load.
        if (!TextUtils.isEmpty(url)) {
            mWebFragment.loadUrl(url);
        }

        // The store page is opened by an ACTION_VIEW intent on a market: URI built from the
        // package id. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        findViewById(R.id.download).setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (TextUtils.isEmpty(LAOHU_PACKAGE_NAME))
                return;
            String url = String.format("market://details?id=%s&ref=globalpersonalassistant&back=true", LAOHU_PACKAGE_NAME);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean useDirectBootAware() {
        return false;
    }
}
