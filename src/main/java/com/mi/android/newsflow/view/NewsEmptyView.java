/*
 * Provides the placeholder shown where news content is missing: either an error message with a
 * retry button or a tinted loading spinner. Its owners toggle errorView and loadingView and set
 * errorText directly through package-visible fields. The retry button forwards to the single
 * RefreshListener given to setRefreshListener.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.newsflow.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/** 空页面设计 */
public class NewsEmptyView extends FrameLayout {
  private RefreshListener refreshListener;
  TextView errorText;
  View errorView;
  View loadingView;
  private View retryButton;
  private ProgressBar progressBar;

  public NewsEmptyView(Context context) {
    this(context, null);
  }

  public NewsEmptyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NewsEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.nf_layout_empty_view, this, true);
    errorView = findViewById(R.id.view_error);
    loadingView = findViewById(R.id.view_loading);
    retryButton = findViewById(R.id.btn_try_again);
    progressBar = findViewById(R.id.loading_progress);
    // Tints the indeterminate spinner by multiplying it with the nf_black_60alpha color.
    progressBar
        .getIndeterminateDrawable()
        .setColorFilter(
            getResources().getColor(R.color.nf_black_60alpha), PorterDuff.Mode.MULTIPLY);
    errorText = findViewById(R.id.txt_error);
    retryButton.setOnClickListener(
        new OnClickListener() {
          @Override
          @SensorsDataInstrumented
          public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            // Until a listener is set, a tap is only recorded by the analytics helper and triggers
            // nothing else.
            if (refreshListener != null) {
              refreshListener.onRefresh();
            }
          }
        });
  }

  public void setRefreshListener(RefreshListener l) {
    // Replaces any earlier listener; passing null turns retry into a no-op.
    refreshListener = l;
  }

  interface RefreshListener {
    void onRefresh();
  }
}
