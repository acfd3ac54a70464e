/*
 * Process-wide holder of the application context and the shared NewsFlowRepository, and the point
 * from which fetch results reach every listener registered in NewsFlowRegistry;
 * NewsFlowResponseCallback calls notifyListeners once it has handled a response.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.api;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.newsflow.registry.NewsFlowRegistry;
import com.mi.android.pocolauncher.assistant.cards.newsflow.registry.NewsFlowRegistry.NewsFlowListener;

import java.util.Iterator;

public class NewsFlowManager {
	/**
	 * volatile so the double-checked lock in getInstance cannot hand out a partly constructed
	 * object to another thread.
	 */
	private static volatile NewsFlowManager instance;
	public Context context;
	public NewsFlowRepository repository = null;

	private NewsFlowManager(Context context) {
		this.context = context.getApplicationContext();
		this.repository = NewsFlowRepository.getInstance();
	}

	/**
	 * Only the first caller's context is kept, reduced to the application context; contexts passed
	 * on later calls are ignored.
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


	/**
	 * Package-private; when the registry's listener set is null, nobody is notified.
	 */
	void notifyListeners(boolean success) {
		NewsFlowRegistry registry = NewsFlowRegistry.getInstance(context);
		if (registry.listeners == null) {
			return;
		}
		Iterator iterator = registry.listeners.iterator();

		while (iterator.hasNext()) {
			NewsFlowListener user = (NewsFlowListener) iterator.next();
			user.update(success);
		}
	}

}
