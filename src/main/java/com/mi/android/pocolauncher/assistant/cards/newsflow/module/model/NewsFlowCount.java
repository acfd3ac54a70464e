package com.mi.android.pocolauncher.assistant.cards.newsflow.module.model;

/**
 * Plain holder for one count, which is zero until assigned.
 */
public class NewsFlowCount {
    public int count;
}
