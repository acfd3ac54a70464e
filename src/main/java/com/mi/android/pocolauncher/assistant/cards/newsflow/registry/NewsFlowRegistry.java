package com.mi.android.pocolauncher.assistant.cards.newsflow.registry;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of the parties told when a news-flow fetch has finished. The news card adds its
 * manager while it is attached.
 */
public final class NewsFlowRegistry {
    private static volatile NewsFlowRegistry instance;

    public Set<NewsFlowListener> listeners = new HashSet<>();

    private NewsFlowRegistry() {
    }

    /**
     * The context is not kept; it is taken only so that callers look alike.
     */
    public static NewsFlowRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsFlowRegistry.class) {
                if (instance == null) {
                    instance = new NewsFlowRegistry();
                }
            }
        }
        return instance;
    }

    public interface NewsFlowListener {
        /**
         * isNew is true when fresh news was fetched and stored, false when the fetch failed or
         * gave nothing.
         */
        void update(boolean isNew);
    }
}
