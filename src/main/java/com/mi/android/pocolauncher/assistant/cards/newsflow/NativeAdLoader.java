/*
 * Holds one process-wide native ad and its load timing, filled in by a listener for the ad
 * manager's events. getInstance creates the single instance lazily under a lock. The listener
 * stores the manager's ad when loading succeeds, clears it on failure, and reports a page view on
 * impression. reset drops the held ad so the next reader sees none.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow;

import com.mi.android.pocolauncher.assistant.util.Logger;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

import java.util.HashMap;

public final class NativeAdLoader {
	private static NativeAdLoader instance;

	NativeAdManager adManager;

	INativeAd ad;
	long requestStart;

	long loadedTime;


	public static synchronized NativeAdLoader getInstance() {
		if (instance == null) {
			instance = new NativeAdLoader();
		}
		return instance;
	}

	private NativeAdLoader() {
	}

	public final void reset() {
		// The request start is cleared only together with a held ad, so with no ad held the
		// recorded start is kept.
		if (ad != null) {
			ad = null;
			requestStart = 0;
		}
	}

	private NativeAdManager.NativeAdManagerListener listener = new NativeAdManager.NativeAdManagerListener() {
		@Override
		public final void adLoaded() {
			ad = adManager.getAd();
			loadedTime = System.currentTimeMillis();

			// Duration is computed only when a request start was recorded and is not later than
			// the load. For example, a start of 1000 and a load at 1450 give 450, stored as "450"
			// under load_time.
			if (requestStart != 0 && loadedTime >= requestStart) {
				long diff = loadedTime - requestStart;
				"adLoaded diff\uff1a".concat(String.valueOf(diff));
				HashMap<String, String> params = new HashMap<>();
				params.put("load_time", String.valueOf(diff));
			}
		}

		@Override
		public final void adFailedToLoad(int errorCode) {
			Logger.log("AdRequestManager", "adFailedToLoad:".concat(String.valueOf(errorCode)));
			// A failed load leaves no ad held, even if an earlier load had succeeded.
			ad = null;
		}

		@Override
		public final void adImpression(INativeAd ad) {
			AdReportHelper.reportPV("1.319.1.1");
		}

		@Override
		public final void adClicked(INativeAd ad) {

		}

		@Override
		public final void adDisliked(INativeAd ad, int reason) {

		}
	};
}
