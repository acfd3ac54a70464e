package com.mi.android.pocolauncher.assistant.cards.newsflow.data.remote;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.newsflow.api.NewsFlowManager;
import com.mi.android.pocolauncher.assistant.cards.newsflow.api.NewsFlowResponseCallback;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry point of the news-flow fetch. The request itself is built by the api NewsFlowRepository;
 * the reply is stored and announced by the api NewsFlowManager's callback.
 */
public final class NewsFlowRepository {
    private static volatile NewsFlowRepository instance;

    public Context context;
    public RemoteDataSource dataSource = new RemoteDataSource();

    private NewsFlowRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NewsFlowRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsFlowRepository.class) {
                if (instance == null) {
                    instance = new NewsFlowRepository(context);
                }
            }
        }
        return instance;
    }

    public static final class RemoteDataSource {
        /**
         * Runs asynchronously; the callback fires once with a response or a failure.
         */
        public void requestNewsFlow(Context context, Callback<NewsFlowItem> callback) {
            com.mi.android.pocolauncher.assistant.cards.newsflow.api.NewsFlowRepository.getInstance()
                    .fetchNewsFlow(context, callback);
        }
    }

    /**
     * Saves the fetched docs and notifies the registry listeners, both through the api manager's
     * callback.
     */
    public static final class FetchCallback implements Callback<NewsFlowItem> {
        private final Callback<NewsFlowItem> handler;

        public FetchCallback(NewsFlowRepository repository) {
            handler = new NewsFlowResponseCallback(NewsFlowManager.getInstance(repository.context));
        }

        @Override
        public void onResponse(Call<NewsFlowItem> call, Response<NewsFlowItem> response) {
            handler.onResponse(call, response);
        }

        @Override
        public void onFailure(Call<NewsFlowItem> call, Throwable throwable) {
            handler.onFailure(call, throwable);
        }
    }
}
