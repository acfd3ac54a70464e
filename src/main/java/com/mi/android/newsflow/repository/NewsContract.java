/*
 * What a news repository offers: a first fetch, a next-page fetch and a page-size reset. Each
 * fetch reports through its own callback type, and the two callback types use different method
 * names.
 */
package com.mi.android.newsflow.repository;

import com.mi.android.newsflow.bean.NewsFlowItem;

import java.util.List;

public interface NewsContract
{

    void pullNews( PullCallback callback );

    void loadMore( SlideCallback callback );

    void reset();

    interface PullCallback
    {
        void onSuccess( List<NewsFlowItem> result );
        void onError( Throwable e );
    }

    interface SlideCallback
    {
        void onSuccess2( List<NewsFlowItem> result );
        void onError2( Throwable e );
    }

}
