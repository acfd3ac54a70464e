/*
 * Empty Retrofit service interface that NewsFlowRepository creates against the browser base URL.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.api;

public interface BrowserService {
}
