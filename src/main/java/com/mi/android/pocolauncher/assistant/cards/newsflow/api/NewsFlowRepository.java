/*
 * Builds two Retrofit clients that share one OkHttpClient, and issues the signed news timeline
 * request. fetchNewsFlow picks the region and language, reads the cached feed to find a since id,
 * gathers the query parameters, appends an MD5 signature over them and enqueues the call, so the
 * result arrives asynchronously on the supplied callback. Each Retrofit instance has its own
 * converter factory, so news host responses are decrypted by NewsFlowConverterFactory and browser
 * host responses by SecureConverterFactory.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.api;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.RegionInfo;
import com.mi.android.pocolauncher.assistant.cards.newsflow.converter.NewsFlowConverterFactory;
import com.mi.android.pocolauncher.assistant.cards.newsflow.converter.SecureConverterFactory;
import com.mi.android.pocolauncher.assistant.cards.newsflow.crypto.Md5Util;
import com.mi.android.pocolauncher.assistant.cards.newsflow.utils.NewsFlowUtils;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class NewsFlowRepository {
	private BrowserService browserService = null;
	private NewsFlowService newsFlowService = null;

	private static volatile NewsFlowRepository instance;

	private NewsFlowRepository() {
		// Both Retrofit instances use this one client, so they share its connection pool and
		// dispatcher.
		final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
		Retrofit.Builder browse = new Retrofit.Builder().baseUrl(ServerAddress.rewrite("https://browser-api.example/browser/")).client(okHttpClient);
		SecureConverterFactory secureConverterFactory = new SecureConverterFactory(new Gson());
		browserService = browse
				.addConverterFactory(secureConverterFactory).build().create(BrowserService.class);
		Retrofit.Builder newBuilder = new Retrofit.Builder().baseUrl(ServerAddress.rewrite("https://newsfeed-api.example")).client(okHttpClient);
		NewsFlowConverterFactory newsFlowConverterFactory = new NewsFlowConverterFactory(new Gson());
		newsFlowService = newBuilder.addConverterFactory(newsFlowConverterFactory).build().create(NewsFlowService.class);
	}

	public static NewsFlowRepository getInstance() {
		if (instance == null) {
			synchronized (NewsFlowRepository.class) {
				if (instance == null) {
					instance = new NewsFlowRepository();
				}
			}
		}
		return instance;
	}


	public final void fetchNewsFlow(Context context, Callback<NewsFlowItem> callback) {
		String language = Locale.getDefault().getLanguage();
		String region = RegionUtil.getRegion(context);
		// When NewsFlowUtils reports that region and language don't match, the request falls back
		// to region GLOBAL with language en.
		boolean isRegionLanguageMatched = NewsFlowUtils.isRegionLanguageMatched(region, language);
		RegionInfo regionInfo = new RegionInfo();
		if (isRegionLanguageMatched) {
			regionInfo.region = region;
			regionInfo.lan = language;
		} else {
			regionInfo.region = "GLOBAL";
			regionInfo.lan = "en";
		}
		new StringBuilder(" region:").append(regionInfo.region).append(" lan:").append(regionInfo.lan);
		NewsFlowItem cacheNewsFlowsItem = NewsFlowUtils.getNewsFlow(
				NewsFlowUtils.getInstance(context).getData());
		long newsList;
		Map<String, String> requestData = new HashMap<>();
		requestData.put("count", String.valueOf(NewsFlowUtils.getInstance(context).getDisplayNum()));
		// sinceId is the id of the first cached doc, or 0 when there is no cache or it holds no
		// docs.
		if (cacheNewsFlowsItem != null && cacheNewsFlowsItem.getDocs() != null && !cacheNewsFlowsItem.getDocs().isEmpty()) {
			newsList = cacheNewsFlowsItem.getDocs().get(0).getId();
		} else {
			newsList = 0;
		}
		requestData.put("sinceId", String.valueOf(newsList));
		requestData.put("traceId", NewsFlowUtils.getTraceId("0123456789ABCDEF", 32));
		requestData.put("timestamp", String.valueOf(System.currentTimeMillis()));
		requestData.put("version_code", "1");
		requestData.put("server_code", "100");
		requestData.put("pkg", context.getPackageName());
		requestData.put("uuid", NewsFlowUtils.getInstance(context).getAnonymousIDFromMiStat());
		requestData.put("r", regionInfo.region);
		requestData.put("l", regionInfo.lan);
		requestData.put("version_name", "1.0");
		requestData.put("t", PackageUtils.getTimeZone());
		requestData.put("n", PackageUtils.getNetworkType(context));
		requestData.put("d", Build.DEVICE);
		String sortQueryParams = "YOUR_SIGN_KEY";
		// Signature: MD5 of the key-sorted "name=value&" pairs followed by the signing key
		SortedSet<String> treeSet = new TreeSet<>(requestData.keySet());
		StringBuilder builder = new StringBuilder();
		// TreeSet orders keys by natural String order, so the string does not depend on HashMap
		// iteration order; with only count=10 and d=x it would read count=10&d=x&key= followed by
		// the signing key.
		for (String key : treeSet) {
			builder.append(key);
			builder.append("=");
			builder.append(requestData.get(key));
			builder.append("&");
		}
		builder.append("key=" + sortQueryParams);
		String result = builder.toString();
		// sign is added after the loop, so it is not part of the signed string itself; Md5Util
		// returns lowercase hex.
		requestData.put("sign", result == null ? null : Md5Util.md5Hex(result.getBytes()));
		Call<NewsFlowItem> call = newsFlowService.getInvertedTimeline(requestData);
		call.request();
		// enqueue runs the request on OkHttp's dispatcher and reports to the callback, so this
		// method returns before any response arrives.
		call.enqueue(callback);
	}

}
