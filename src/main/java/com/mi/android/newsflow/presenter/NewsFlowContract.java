/*
 * View side of the feed. NewsFlowPresenter calls showNews for pull results, appendNews and
 * hideLoading for load-more results, and the error methods on failure.
 */
package com.mi.android.newsflow.presenter;

import com.mi.android.newsflow.bean.NewsFlowItem;

import java.util.List;

public interface NewsFlowContract {

    interface NewsFlowView2 {
        void showLoading();

        void hideLoading();

        void showLoadMoreError(Throwable throwable);

        void showNews(List<NewsFlowItem> newsFlowItems);

        void appendNews(List<NewsFlowItem> newsFlowItems);

        void showError(Throwable throwable);

        void hideRefresh();
    }
}
