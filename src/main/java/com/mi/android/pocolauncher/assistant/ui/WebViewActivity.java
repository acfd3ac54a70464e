/*
 * Shows a web page in a WebviewFragment under a custom action bar, taking the title and URL from
 * the launching intent's extras. The action bar's back arrow finishes the activity. The system
 * back key first steps back through the page history when the WebView has focus and can go back.
 */
package com.mi.android.pocolauncher.assistant.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.fragment.WebviewFragment;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WebViewActivity extends StockBaseActivity {

    private WebView webView;
    private CustomActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave these empty, giving a blank title and no page load.
        String title = "";
        String url = "";
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                if(bundle.containsKey("title")){
                    title = bundle.getString("title");
                }
                if(bundle.containsKey("url")){
                    url = bundle.getString("url");
                }
            }
            WebviewFragment mWebview = (WebviewFragment) getFragmentManager().findFragmentById(R.id.webview_fragment);
            webView = (WebView) findViewById(R.id.webview);
            actionBar = (CustomActionBar) findViewById(R.id.action_bar);

            if(actionBar != null) {
                actionBar.setTitle(title);
                actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
                actionBar.setOnBackPressListener(v -> onBackClick(v));
            }

            // navigateInline is set before loadUrl so the first load already uses it.
            mWebview.navigateInline = true;
            if(!TextUtils.isEmpty(url)){
                mWebview.loadUrl(url);
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ms_web_view;
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Page history is used only while the WebView has focus; otherwise back leaves the
        // activity.
        if(webView != null && webView.isFocused() && webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean useDirectBootAware() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }
}
