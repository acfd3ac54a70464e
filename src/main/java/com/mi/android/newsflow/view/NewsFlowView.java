/*
 * Runs the full scrolling news feed: a RecyclerView with a linear layout, divider decoration and a
 * NewsFlowAdapter with a load-more footer, inside a SwipeRefreshLayout, plus an error view used
 * while the list is empty. All wiring happens in onFinishInflate, so the view must come from a
 * layout containing id_list, error_view and swipe_layout before any other method runs.
 * Pull-to-refresh, retries, switch and language callbacks and the refresh view call the
 * presenter's loadNews, while the footer calls refreshNews. Results arrive through appendNews,
 * which replaces the items, and showNews, which appends a page. Failures come back to showError or
 * showLoadMoreError, which use the error view and a toast.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.adapter.NewsFlowAdapter;
import com.mi.android.newsflow.bean.NewsFlowBean;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.decoration.DividerItemDecoration;
import com.mi.android.newsflow.decoration.FilterItemDecoration;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.mi.android.newsflow.presenter.NewsFlowContract;
import com.mi.android.newsflow.presenter.NewsFlowPresenter;
import com.mi.android.newsflow.presenter.SwitchContract;
import com.mi.android.newsflow.repository.NewsRepository;
import com.mi.android.newsflow.widgeet.HeaderViewHolder;
import com.mi.android.newsflow.widgeet.adapter.BaseRecyclerAdapter;
import com.mi.android.newsflow.widgeet.base.LinearLoadMoreEnabler;
import com.mi.android.newsflow.widgeet.base.StaggeredLoadMoreEnabler;
import com.mi.android.newsflow.widgeet.factory.DefaultFooterFactory;
import com.mi.android.newsflow.widgeet.footer.LoadMoreFooter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class NewsFlowView extends FrameLayout
    implements SwitchContract.SwitchListener, NewsFlowContract.NewsFlowView2 {
  /**
   * Smooth scroller (a HeaderViewHolder) that setRefreshView points at position 0 to bring the
   * list back to the top.
   */
  private RecyclerView.SmoothScroller scrollListener;
  Context context;
  LinearLayoutManager layoutManager;
  public NewsFlowPresenter presenter;
  /**
   * Raised by one on each onExpose callback from the adapter.
   */
  public int scrollCount;
  NewsFlowAdapter adapter;
  private SwipeRefreshLayout swipeLayout;
  LoadMoreFooter loadingItem;
  private RecyclerView recyclerView;
  private NewsErrorView errorView;
  public long lastRefreshTime;
  private FilterItemDecoration itemDecoration;
  String language;
  /**
   * Always 0, so getItemDecoration always builds the divider decoration.
   */
  private int getLayoutType() {
    return 0;
  }

  private int getLastVisiblePos() {
    return layoutManager.findLastVisibleItemPosition() - adapter.getFooterCount();
  }

  public NewsFlowView(Context context) {
    this(context, null);
  }

  public NewsFlowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Nothing is wired here; every field is set in onFinishInflate, so an instance that is never
   * inflated keeps them null.
   */
  public NewsFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    return super.onInterceptTouchEvent(e);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    context = getContext();
    // Built before the adapter exists. Its filter reads the adapter only when the decoration runs,
    // which happens after the adapter field is assigned below.
    itemDecoration = getItemDecoration();

    recyclerView = findViewById(R.id.id_list);
    layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(itemDecoration);
    scrollListener =
        new HeaderViewHolder(context) {
          @Override
          public int getLayoutId() {
            return -1;
          }
        };
    adapter = new NewsFlowAdapter(getContext(), new ArrayList<NewsFlowItem>(), this);
    // Binds the list to the new adapter and sets the adapter on the list. The checks around it
    // throw if the adapter was already bound or if binding left it with no list.
    if (adapter.recyclerView != null) {
      throw new RuntimeException("Don't bind twice");
    }
    adapter.recyclerView = recyclerView;
    adapter.recyclerView.setAdapter(adapter);
    if (adapter.recyclerView == null) {
      throw new RuntimeException("please bind recyclerView first!");
    }
    RecyclerView boundView = adapter.recyclerView;
    // Load-more is switched off while an enabler runnable is queued on the list 50 ms later.
    // Because a LinearLayoutManager was set above, the linear branch is the one taken.
    adapter.setLoadMoreEnabled(false);
    if (boundView != null) {
      RecyclerView.LayoutManager boundLayoutManager = boundView.getLayoutManager();
      if (boundLayoutManager != null) {
        if (boundLayoutManager instanceof LinearLayoutManager) {
          LinearLayoutManager linearManager = (LinearLayoutManager) boundLayoutManager;
          boundView.postDelayed(new LinearLoadMoreEnabler(adapter, linearManager), 50L);
        } else if (boundLayoutManager instanceof StaggeredGridLayoutManager) {
          StaggeredGridLayoutManager gridManager = (StaggeredGridLayoutManager) boundLayoutManager;
          boundView.postDelayed(new StaggeredLoadMoreEnabler(adapter, gridManager), 50L);
        }
      }
    }
    adapter.setLoadMoreEnabled(true);
    adapter.footerEnabled = true;
    adapter.emptyView = null;
    adapter.footerFactory = new DefaultFooterFactory();

    errorView = findViewById(R.id.error_view);
    errorView.setRefreshListener(
        new OnClickListener() {
          @Override
          @SensorsDataInstrumented
          public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            presenter.loadNews();
          }
        });
    errorView.setVisibility(GONE);

    // The footer's retry tap sets its state to 2, redraws the footer row and asks the presenter
    // for the next page 1.5 s later.
    loadingItem = new LoadMoreFooter(context);
    // 重试请求
    loadingItem.retryListener =
        new OnClickListener() {
          @Override
          @SensorsDataInstrumented
          public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            loadingItem.state = 2;
            adapter.notifyItemChanged(adapter.getLoadMoreViewPosition());
            postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    presenter.refreshNews();
                  }
                },
                1500L);
          }
        };
    adapter.footer = loadingItem;
    // Reaching the footer requests the next page through refreshNews, the same call the footer's
    // retry uses.
    adapter.loadMoreListener =
        new BaseRecyclerAdapter.OnLoadMoreListener() {
          @Override
          public void onLoadMore() {
            presenter.refreshNews();
          }
        };
    // Starting paging flags: more pages are allowed and no load is in progress. showNews and
    // showLoadMoreError update them as results arrive.
    adapter.nextLoadEnabled = true;
    adapter.loadMoreEnabled = true;
    adapter.loading = false;
    if (adapter.recyclerView == null) {
      adapter.recyclerView = recyclerView;
    }

    adapter.itemClickListener =
        new NewsFlowAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(int position) {
            // Positions with no item are ignored. The language passed is the field value, which
            // stays null until onLanguageChanged or hideRefresh sets it.
            NewsFlowItem item = (NewsFlowItem) adapter.getItem(position);
            if (item != null) {
              NewsDetailActivity.start(context, item.url, item.type, language);
            }
          }
        };

    adapter.exposureListener =
        new NewsFlowAdapter.OnExposeListener() {
          @Override
          public void onExpose() {
            scrollCount++;
          }
        };
    recyclerView.setOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Exposure is rechecked every time the scroll state changes.
            adapter.checkExposure(recyclerView);
          }

          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: first child at position 5 with dy -12 (scrolling up) shows refreshView,
            // while position 0 or any downward scroll hides it. setRefreshView must have supplied
            // a non-null view before the list scrolls.
            View view = layoutManager.getChildAt(0);
            if (view != null) {
              int position = layoutManager.getPosition(view);
              if (position > 0 && dy < 0) {
                refreshView.setVisibility(View.VISIBLE);
                return;
              }
            }

            refreshView.setVisibility(View.GONE);
          }
        });

    // Created last, after every listener that calls it is installed. Those listeners only read it
    // when they fire.
    presenter = new NewsFlowPresenter(this, new NewsRepository(context));
    swipeLayout = findViewById(R.id.swipe_layout);
    swipeLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            presenter.loadNews();
          }
        });
  }

  private FilterItemDecoration getItemDecoration() {
    FilterItemDecoration itemDecoration;
    if (getLayoutType() != 0) {
      itemDecoration = null;
    } else {
      // The divider filter draws below a row only when neither that row nor the next is a
      // separator, the row is not a wide or card type, and it is not a type-273 row followed by a
      // plain row. Example: 273 then a plain row makes afterHeader true, so no divider; plain then
      // plain returns true.
      itemDecoration =
          new DividerItemDecoration(
              context,
              new FilterItemDecoration.ItemFilter() {
                @Override
                public boolean accept(int position) {
                  NewsFlowAdapter filterAdapter = adapter;
                  int type = filterAdapter.getItemViewType(position);
                  int nextType = filterAdapter.getItemViewType(position + 1);
                  boolean afterHeader =
                      type == 273
                          && !NewsFlowBean.Type.isSeparatorType(nextType)
                          && !NewsFlowBean.Type.isWideType(nextType)
                          && !NewsFlowBean.Type.isCardType(nextType);
                  return !afterHeader
                      && !NewsFlowBean.Type.isSeparatorType(type)
                      && !NewsFlowBean.Type.isWideType(type)
                      && !NewsFlowBean.Type.isCardType(type)
                      && !NewsFlowBean.Type.isSeparatorType(nextType);
                }
              });
    }

    return itemDecoration;
  }

  @Override
  public void onLanguageChanged(String newLanguage) {
    NewsFlowPrefs.saveString("nf_language", newLanguage);
    this.language = newLanguage;
    presenter.loadNews();
  }

  @Override
  public void onSwitchOff() {
    presenter.loadNews();
  }

  @Override
  public void onSwitchOn() {
    // Switching on only clears the list and does not reload.
    adapter.clear();
  }

  @Override
  public void onSwitchClosed() {
    presenter.loadNews();
  }

  @Override
  public void showNews(List<NewsFlowItem> data) {
    // An empty page stops loading, blocks further pages, sets the footer to state 4 with endHidden
    // false and redraws it. The items stay unchanged, and nothing happens without a footer.
    if (data.isEmpty()) {
      if (adapter.getLoadMoreViewCount() != 0) {
        adapter.loading = false;
        adapter.nextLoadEnabled = false;
        adapter.footer.endHidden = false;
        adapter.footer.state = 4;
        adapter.notifyItemChanged(adapter.getLoadMoreViewPosition());
      }
      return;
    }

    // A non-empty page is appended, paging is re-enabled and the footer is set to state 1.
    adapter.addAll(data);
    if (adapter.getLoadMoreViewCount() != 0) {
      adapter.loading = false;
      adapter.nextLoadEnabled = true;
      adapter.footer.state = 1;
      adapter.notifyItemChanged(adapter.getLoadMoreViewPosition());
    }
  }

  @Override
  public void appendNews(List<NewsFlowItem> data) {
    // Hides the error view and replaces every item with data, even when data is empty.
    errorView.setVisibility(GONE);
    adapter.setItems(data);
    new StringBuilder("loaded item count:").append(data.size());
  }

  @Override
  public void showLoading() {
    // The swipe spinner shows only while the error view is not on screen. In that case an empty
    // list uses the error view's own loading layout instead.
    swipeLayout.setRefreshing(!errorView.isShown());
    if (adapter.isEmpty()) {
      errorView.errorLayout.setVisibility(View.GONE);
      errorView.loadingLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideLoading() {
    swipeLayout.setRefreshing(false);
  }

  @Override
  public void showError(Throwable throwable) {
    new StringBuilder("refresh failed:").append(throwable.getMessage());
    // The error view is used only for an empty list, while the toast appears on every failure.
    if (adapter.isEmpty()) {
      errorView.showError(throwable);
    }
    Toast.makeText(context, getErrorTextRes(throwable), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void showLoadMoreError(Throwable throwable) {
    new StringBuilder("loaded failed:").append(throwable.getMessage());
    if (adapter.isEmpty()) {
      errorView.showError(throwable);
    }
    // Footer state 3 ends the current load. The footer's retry then moves it to state 2 and
    // requests the page again.
    if (adapter.getLoadMoreViewCount() != 0) {
      adapter.loading = false;
      adapter.footer.state = 3;
      adapter.notifyItemChanged(adapter.getLoadMoreViewPosition());
    }
    Toast.makeText(context, getErrorTextRes(throwable), Toast.LENGTH_SHORT).show();
  }

  /**
   * A NetworkError maps to nf_network_error, and anything else maps to nf_refresh_error.
   */
  private static int getErrorTextRes(Throwable throwable) {
    if (throwable instanceof NetworkError) {
      return R.string.nf_network_error;
    } else {
      return R.string.nf_refresh_error;
    }
  }

  @Override
  public void hideRefresh() {
    // Unlike the card, every hideRefresh reloads. It then reads the stored language that later
    // item clicks pass on.
    presenter.loadNews();
    language = NewsFlowPrefs.getLanguage();
  }

  View refreshView;

  public void setRefreshView(View refreshView) {
    this.refreshView = refreshView;
    if (this.refreshView != null) {
      // A tap scrolls smoothly to position 0 and reloads at the same time, without waiting for the
      // scroll to finish.
      this.refreshView.setOnClickListener(
          new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
              SensorsDataAutoTrackHelper.trackViewOnClick(v);
              scrollListener.setTargetPosition(0);
              layoutManager.startSmoothScroll(scrollListener);
              presenter.loadNews();
            }
          });
    }
  }
}
