/*
 * Static string get and put over one SharedPreferences file, which is looked up on every call
 * through SystemUtil's base context.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.globallauncher.commonlib.SystemUtil;

public final class NewsFlowPrefs {

	private static SharedPreferences getPrefs() {
		// The file is readable only by this app.
		return SystemUtil.getNormalBaseContext().getSharedPreferences("com.mi.android.global.twitter_flow", Context.MODE_PRIVATE);

	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Returns defaultValue when the key is absent.
	 */
	public static String getString(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}
}
