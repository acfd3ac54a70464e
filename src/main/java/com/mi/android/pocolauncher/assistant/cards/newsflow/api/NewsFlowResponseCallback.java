/*
 * Receives the timeline response and turns each outcome into a notifyListeners call: failures,
 * null or empty bodies and exceptions report false, while a usable list is filtered, reversed,
 * topped up from stored items, serialized to JSON, saved and reported as true.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.api;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.ItemTypes;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowDocItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.utils.NewsFlowUtils;

import java.util.Collections;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NewsFlowResponseCallback implements Callback<NewsFlowItem> {
	final NewsFlowManager manager;

	public NewsFlowResponseCallback(NewsFlowManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onFailure(Call<NewsFlowItem> call, Throwable throwable) {
		saveNewsFlow(null);
	}

	@Override
	public final void onResponse(Call<NewsFlowItem> call, Response<NewsFlowItem> response) {
		// Any exception thrown while saving is caught here and reported to listeners as a failure.
		try {
			NewsFlowItem newsFlow = null;
			if (response.body() != null) {
				newsFlow = response.body();
			}
			saveNewsFlow(newsFlow);
		} catch (Exception e) {
			e.printStackTrace();
			saveNewsFlow(null);
		}
	}


	private void saveNewsFlow(NewsFlowItem data) {
		if (data == null || data.getDocs() == null || data.getDocs().isEmpty()) {
			manager.notifyListeners(false);
			return;
		}

		for (Iterator<NewsFlowDocItem> iterator = data.getDocs().iterator(); iterator.hasNext(); ) {
			NewsFlowDocItem newsFlowDocItem = iterator.next();
			// Removing through the iterator avoids ConcurrentModificationException; null entries
			// and styles that ItemTypes does not support are dropped.
			if (newsFlowDocItem == null || !ItemTypes.isSupportedType(newsFlowDocItem.getStyle())) {
				iterator.remove();
			}
		}
		// The list is reversed in place, e.g. fetched docs A, B, C are saved as C, B, A.
		Collections.reverse(data.getDocs());
		// Top up with previously stored items when fewer than the display count were fetched
		if (data.getDocs().size() < NewsFlowUtils.getInstance(
				this.manager.context).getDisplayNum()) {
			NewsFlowUtils.getInstance(
					this.manager.context).mergeOldNewsFlow(data);
		}
		String resultString = GsonUtils.toJson(data);
		// An empty JSON string counts as failure, and nothing is written to storage.
		if (TextUtils.isEmpty(resultString)) {
			manager.notifyListeners(false);
		} else {
			NewsFlowUtils.getInstance(
					this.manager.context).saveNewsFlowToDb(resultString);
			manager.notifyListeners(true);
		}
	}

}
