/*
 * Hosts a compact news card made of a header with a spinning refresh icon and a content view
 * showing the first loaded item. Both are driven by a NewsFlowPresenter built in the constructor
 * over a freshly reset NewsRepository. The presenter reports back through the NewsFlowView2
 * methods: appendNews fills the card, showLoading spins the icon, and showError chooses between a
 * network and a server message. The loading and error states reach the empty view only while no
 * content is shown. Switch and language callbacks reload at once, while hideRefresh reloads only
 * when the stored request time is stale or the content is hidden.
 */
package com.mi.android.newsflow.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.mi.android.globallauncher.commonlib.util.DateUtils;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.mi.android.newsflow.presenter.NewsFlowContract;
import com.mi.android.newsflow.presenter.NewsFlowPresenter;
import com.mi.android.newsflow.presenter.SwitchContract;
import com.mi.android.newsflow.repository.NewsContract;
import com.mi.android.newsflow.repository.NewsRepository;

import java.util.List;

public class NewsCardView extends FrameLayout
    implements SwitchContract.SwitchListener, NewsFlowContract.NewsFlowView2 {
  private String language;
  private long lastRequestTime;
  private int loadState;
  private NewsFlowPresenter presenter;
  private NewsContract newsModel;
  private NewsCardContentView contentView;
  private NewsHeaderView headerView;
  private Context context;

  public NewsCardView(Context context) {
    this(context, null);
  }

  public NewsCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NewsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(getContext()).inflate(R.layout.nf_news_card_view, this, true);
    this.context = getContext();

    headerView = findViewById(R.id.news_action_bar);
    headerView.setView(this);
    contentView = findViewById(R.id.news_content_view);
    contentView.setNewsCardAction(
        new NewsEmptyView.RefreshListener() {
          @Override
          public void onRefresh() {
            // The presenter is assigned later in this constructor, but the listener only reads it
            // when retry is tapped.
            presenter.loadNews();
          }
        });

    newsModel = new NewsRepository(this.context);
    // The repository is reset before the presenter is built on top of it.
    newsModel.reset();
    presenter = new NewsFlowPresenter(this, newsModel);
  }

  @Override
  public void onLanguageChanged(String newLanguage) {
    NewsFlowPrefs.saveString("nf_language", newLanguage);
    language = newLanguage;
    presenter.loadNews();
  }

  @Override
  public void onSwitchOff() {
    NewsHeaderView header = headerView;
    // Switching off restores the header's action view, refresh icon and background before
    // reloading.
    header.actionView.setVisibility(View.VISIBLE);
    header.refreshIcon.setVisibility(View.VISIBLE);
    header.headerLayout.setBackgroundResource(R.drawable.nf_news_item_action_header);
    presenter.loadNews();
  }

  @Override
  public void onSwitchOn() {
    // no action
  }

  @Override
  public void onSwitchClosed() {
    presenter.loadNews();
  }

  @Override
  public void showNews(List<NewsFlowItem> data) {
    // no action
  }

  @Override
  public void appendNews(List<NewsFlowItem> data) {
    // An empty result changes nothing, so the empty view keeps whatever loading or error state it
    // had.
    if (data.size() > 0) {
      contentView.setNewsData(data);
      // setNewsData has already made the content area visible, so the empty view is hidden to
      // leave only the item.
      contentView.emptyView.setVisibility(View.GONE);
      new StringBuilder("loaded item count:").append(data.size());
    }
  }

  @Override
  public void showLoading() {
    NewsHeaderView header = headerView;
    // Any running rotation is stopped first, so a repeated showLoading does not leave an earlier
    // infinite animator spinning when the field is replaced.
    header.stopRefreshAnimator();
    // spin the refresh icon until loading ends
    header.refreshAnimator = ObjectAnimator.ofFloat(header.refreshIcon, "rotation", 0.0F, 360.0F);
    header.refreshAnimator.setInterpolator(new LinearInterpolator());
    header.refreshAnimator.setDuration(350L);
    header.refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
    header.refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    header.refreshAnimator.start();
    // The loading state appears in the empty view only while the content area is GONE. Once an
    // item has been shown, the header spinner alone signals loading.
    if (contentView.isContentHidden()) {
      NewsEmptyView empty = contentView.emptyView;
      empty.errorView.setVisibility(View.GONE);
      empty.loadingView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideLoading() {
    headerView.stopRefreshAnimator();
  }

  @Override
  public void showError(Throwable throwable) {
    new StringBuilder("refresh failed:").append(throwable.getMessage());
    // Errors reach the empty view only while no content is shown. Otherwise the current item stays
    // on screen untouched.
    if (contentView.isContentHidden()) {
      NewsEmptyView empty = contentView.emptyView;
      // A NetworkError selects the network message, and every other throwable gets the server
      // message.
      if (throwable instanceof NetworkError) {
        empty.errorText.setText(R.string.nf_news_flow_detail_network_error);
      } else {
        empty.errorText.setText(R.string.nf_news_flow_detail_server_error);
      }
      empty.errorView.setVisibility(View.VISIBLE);
      empty.loadingView.setVisibility(View.GONE);
    }
  }

  @Override
  public void showLoadMoreError(Throwable throwable) {
    // no action
  }

  @Override
  public void hideRefresh() {
    headerView.setVisibility(View.VISIBLE);
    // Elapsed time since the nf_last_request_time preference, compared with
    // DateUtils.getHalfHourMillis().
    boolean isExpire =
        (System.currentTimeMillis() - NewsFlowPrefs.getLong("nf_last_request_time"))
            >= DateUtils.getHalfHourMillis();

    // 如果超时则请求联网数据
    if (isExpire || contentView.isContentHidden()) {
      // Reloads when the stored request time has reached that age or nothing is shown yet;
      // otherwise the current card is kept as it is.
      presenter.loadNews();
    }
    language = NewsFlowPrefs.getLanguage();
  }

  public final void reset() {
    // Tells the presenter refreshing is done, sets loadState to 0 and records the current time as
    // lastRequestTime.
    presenter.onRefreshDone();
    loadState = 0;
    lastRequestTime = System.currentTimeMillis();
  }
}
