package com.mi.android.newsflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.exceptions.NetworkError;

/**
 * Panel over the news list while it has no rows: a loading layout, or an error layout with the
 * reason and a retry button.
 */
public class NewsErrorView extends FrameLayout {
    View errorLayout;
    View loadingLayout;
    private TextView errorText;
    private View retryButton;

    public NewsErrorView(Context context) {
        this(context, null);
    }

    public NewsErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.nf_layout_empty_view, this, true);
        errorLayout = findViewById(R.id.view_error);
        loadingLayout = findViewById(R.id.view_loading);
        errorText = findViewById(R.id.txt_error);
        retryButton = findViewById(R.id.btn_try_again);
    }

    /**
     * Called when the retry button is tapped.
     */
    public void setRefreshListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    /**
     * Shows the panel with the error layout: the network text for a NetworkError, the server text
     * otherwise.
     */
    public void showError(Throwable throwable) {
        if (throwable instanceof NetworkError) {
            errorText.setText(R.string.nf_news_flow_detail_network_error);
        } else {
            errorText.setText(R.string.nf_news_flow_detail_server_error);
        }
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
}
