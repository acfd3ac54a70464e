/*
 * Connects the feed view to a NewsContract repository. loadNews shows the spinner and starts
 * pullNews. refreshNews starts loadMore. The casts pick which callback interface the repository
 * receives. onSuccess2 and onError2 replace the list or show an error, while onSuccess and onError
 * append results or report a load-more error and then hide loading.
 */
package com.mi.android.newsflow.presenter;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.repository.NewsContract;

import java.util.List;

public final class NewsFlowPresenter implements NewsContract.SlideCallback, NewsContract.PullCallback {
    private NewsFlowContract.NewsFlowView2 view;
    private NewsContract repository;

    public NewsFlowPresenter(NewsFlowContract.NewsFlowView2 view, NewsContract newsRepository) {
        this.view = view;
        this.repository = newsRepository;
    }

    public final void loadNews() {
        view.showLoading();
        repository.pullNews((NewsContract.PullCallback)this);
    }

    public final void refreshNews() {
        repository.loadMore((NewsContract.SlideCallback)this);
    }

    /**
     * Called from outside once the refresh gesture ends. No repository call sets it off.
     */
    public final void onRefreshDone() {
        view.hideRefresh();
    }

    @Override
    public final void onSuccess2(List<NewsFlowItem> newsFlowItems) {
        view.showNews(newsFlowItems);
    }

    @Override
    public final void onError2(Throwable throwable) {
        view.showError(throwable);
    }

    @Override
    public final void onSuccess(List<NewsFlowItem> newsFlowItems) {
        // Appends first and hides the spinner afterwards.
        view.appendNews(newsFlowItems);
        view.hideLoading();
    }

    @Override
    public final void onError(Throwable throwable) {
        view.showLoadMoreError(throwable);
        view.hideLoading();
    }
}
