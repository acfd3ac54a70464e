package com.mi.android.pocolauncher.assistant.cards.newsflow.module.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Decrypted timeline reply of the news-flow API, also stored as JSON in the cache. Only the docs
 * are read.
 */
@Keep
public class NewsFlowItem {
    private List<NewsFlowDocItem> docs;

    public List<NewsFlowDocItem> getDocs() {
        return docs;
    }

    public void setDocs(List<NewsFlowDocItem> docs) {
        this.docs = docs;
    }
}
