/*
 * Shows only the first item of a news list inside a card. When the new first item has the same
 * type as the one already shown, the existing item view is reused; otherwise the view is rebuilt
 * through ItemViewFactory. The inflated layout supplies an empty view, a container for the item
 * view, the content area and a view-more button that opens the full news flow. The owning card
 * passes its retry action to the empty view through setNewsCardAction. It uses isContentHidden to
 * decide whether loading and error states go into the empty view.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.holder.ItemHolder;
import com.mi.android.newsflow.holder.ItemViewFactory;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

class NewsCardContentView extends FrameLayout {
  /**
   * Last bound item. Its type decides whether the next call reuses the item view, and its url is
   * read when the item view is clicked.
   */
  NewsFlowItem currentItem;
  NewsEmptyView emptyView;
  private View newsContent;
  private View btnViewMore;
  private View contentView;
  private FrameLayout newsContainer;
  private ItemHolder itemController;

  public NewsCardContentView(Context context) {
    this(context, null);
  }

  public NewsCardContentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NewsCardContentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(getContext()).inflate(R.layout.nf_news_card_content_view, this, true);

    emptyView = findViewById(R.id.empty_view);
    newsContainer = findViewById(R.id.news_view_container);
    newsContent = findViewById(R.id.news_content);
    btnViewMore = findViewById(R.id.btn_view_more);
    btnViewMore.setOnClickListener(
        new View.OnClickListener() {
          @Override
          @SensorsDataInstrumented
          public void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            NewsFlowActivity.start(getContext());
          }
        });
  }

  /**
   * The list must be non-empty, because only index 0 is read and an empty list throws there.
   */
  public void setNewsData(List<NewsFlowItem> items) {
    newsContent.setVisibility(View.VISIBLE);

    NewsFlowItem item = items.get(0);
    // Example: shown type 3 and new type 3 give refresh true, so only bind runs. A null
    // currentItem or a different type rebuilds the view.
    boolean refresh = currentItem != null && currentItem.type == item.type;
    if (!refresh) {
      if (contentView != null && contentView.getParent() != null) {
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.removeView(contentView);
      }
      // Cleared before the factory call so that, if the factory returns null, no old holder is
      // bound to the new item.
      itemController = null;
      contentView = ItemViewFactory.create(null, item.type, LayoutInflater.from(getContext()));
      if (contentView != null) {
        itemController = new ItemHolder(contentView) {
          @Override
          public int getItemType() {
            return item.type;
          }
        };
        contentView.setBackgroundResource(R.color.transparent);
        newsContainer.addView(contentView);
      }
    }

    currentItem = item;
    if (itemController != null) {
      itemController.bind(item, false);
      // The listener reads currentItem when clicked, so it always opens the item bound most
      // recently.
      contentView.setOnClickListener(
          new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
              SensorsDataAutoTrackHelper.trackViewOnClick(v);
              NewsDetailActivity.start(
                  getContext(), currentItem.url, currentItem.type, NewsFlowPrefs.getLanguage());
            }
          });
    }
  }

  public void setNewsCardAction(NewsEmptyView.RefreshListener action) {
    emptyView.setRefreshListener(action);
  }

  public final boolean isContentHidden() {
    return newsContent != null && newsContent.getVisibility() == View.GONE;
  }
}
