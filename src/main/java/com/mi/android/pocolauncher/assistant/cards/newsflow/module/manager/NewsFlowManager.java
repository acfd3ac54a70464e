/*
 * Singleton that connects the news card to its data. fetchNewsFlowInfos asks the repository's data
 * source for fresh news and hands it a callback tied to that repository. loadCachedNews and update
 * both read the stored JSON through NewsFlowUtils, parse it into a NewsFlowItem and pass it to
 * NewsFlowUpdater.notifyUpdate. loadCachedNews does this on the calling thread, while update first
 * clears CabCache and then runs on TaskExecutor. Only the application context is kept as state.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.module.manager;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.newsflow.NewsFlowUpdater;
import com.mi.android.pocolauncher.assistant.cards.newsflow.data.remote.NewsFlowRepository;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.registry.NewsFlowRegistry;
import com.mi.android.pocolauncher.assistant.cards.newsflow.utils.NewsFlowUtils;
import com.mi.android.pocolauncher.assistant.cards.ola.trip.CabCache;
import com.mi.android.pocolauncher.assistant.manager.TaskExecutor;
import com.mi.android.pocolauncher.assistant.util.NetworkUtils2;

public class NewsFlowManager implements NewsFlowRegistry.NewsFlowListener {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NewsFlowManager instance;
    private Context context;

    private NewsFlowManager(Context context) {
        // Keeps the application context, so this process-wide singleton holds no reference to the
        // calling Activity or view.
        this.context = context.getApplicationContext();
    }

    /**
     * The context is used only by the first call; later calls ignore it and return the existing
     * instance.
     */
    public static NewsFlowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsFlowManager.class) {
                if (instance == null) {
                    instance = new NewsFlowManager(context);
                }
            }
        }
        return instance;
    }

    public final void fetchNewsFlowInfos() {
        NewsFlowRepository repository = NewsFlowRepository.getInstance(context);
        new StringBuilder("getNewsFlowInfos() called ;   Network : ").append(NetworkUtils2.isConnected(repository.context));
        // The callback is built around the same repository, so its result goes back to the
        // repository that made the request.
        repository.dataSource.requestNewsFlow(repository.context, new NewsFlowRepository.FetchCallback(repository));
    }

    /**
     * Always notifies with isNew true and always returns null.
     */
    public final Object loadCachedNews() {
        boolean isNew = true;
        String data = NewsFlowUtils.getInstance(context).getData();
        NewsFlowItem newsFlowItem = NewsFlowUtils.getNewsFlow(data);
        NewsFlowUpdater.notifyUpdate(isNew, newsFlowItem);
        return null;
    }

    @Override
    public final void update(final boolean isNew) {
        new StringBuilder("update() called with: isNew = [").append(isNew).append("]");
        CabCache.clear();
        // The read and parse run on the executor, so notifyUpdate is called from that worker
        // thread, not the caller's.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                String data = NewsFlowUtils.getInstance(context).getData();
                " news data json:".concat(String.valueOf(data));
                NewsFlowItem newsFlowItem = NewsFlowUtils.getNewsFlow(data);
                "NewsFlowItem = ".concat(String.valueOf(newsFlowItem));
                NewsFlowUpdater.notifyUpdate(isNew, newsFlowItem);
            }
        });
    }
}
