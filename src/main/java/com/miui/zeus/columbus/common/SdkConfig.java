/*
 * Holds process-wide static SDK settings: the app key and secret, the SDK flag, and the debug and
 * staging switches. initialize stores the credentials and the application context, restores both
 * switches from a private SharedPreferences file, then registers a broadcast receiver. Each
 * matching broadcast flips a switch and saves its action string under the mode or stage key, so
 * the next initialize restores it. initialize must run first, because both the receiver and the
 * restore step read the stored context.
 */
package com.miui.zeus.columbus.common;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.LogUtils;
import com.miui.zeus.columbus.util.SdkVersion;

public class SdkConfig {

	private static final String TAG = "SdkConfig";

	public static final SdkVersion SDK_VERSION = new SdkVersion(1, 2, 6);
	public static final int API_LEVEL = 1;

	public static String APP_KEY;
	public static String APP_SECRET;

	public static boolean IS_SDK;
	public static boolean USE_STAGING = false;
	
	public static boolean DEBUG = false;

	private static Context sContext = null;
	private static volatile boolean sIsRegistered = false;
	private static final String DEBUGGER_MODE_KEY = "debugger_mode";
	private static final String DEBUGGER_STAGE_KEY = "debugger_stage";
	private static final String DEBUGGER_MODE_FILE = "debugger_mode_file";

	// Applies debug/staging switches and persists the received action
	private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String saveType;
			// Unknown actions return before anything is saved. A known action is stored as the
			// value itself; for example, the STAGING_ON action string is written under the stage
			// key.
			switch (intent.getAction()) {
			case "com.xiaomi.ad.intent.DEBUG_ON":
				LogUtils.enableDebugLog();
				SdkConfig.DEBUG = true;
				saveType = DEBUGGER_MODE_KEY;
				break;
			case "com.xiaomi.ad.intent.DEBUG_OFF":
				LogUtils.disableDebugLog();
				SdkConfig.DEBUG = false;
				saveType = DEBUGGER_MODE_KEY;
				break;
			case "com.xiaomi.ad.intent.STAGING_ON":
				saveType = DEBUGGER_STAGE_KEY;
				SdkConfig.USE_STAGING = true;
				break;
			case "com.xiaomi.ad.intent.STAGING_OFF":
				saveType = DEBUGGER_STAGE_KEY;
				SdkConfig.USE_STAGING = false;
				break;
			default:
				return;
			}
			// Uses sContext, set by initialize before registration, rather than the context
			// argument passed to onReceive.
			SdkConfig.saveDebuggerMode(sContext, saveType, intent.getAction());
		}
	};

	public static void initialize(Context context, String appKey, String appSecret,
			boolean isSdk) {
		SdkConfig.APP_SECRET = appSecret;
		SdkConfig.APP_KEY = appKey;
		SdkConfig.IS_SDK = isSdk;
		sContext = AppUtils.getApplicationContext(context);
		GlobalHolder.setApplicationContext(sContext);

		setInitDebugMode();
		registerDebugReceiver();
	}

	/**
	 * A saved value that matches neither action, including the empty default when nothing was
	 * saved, leaves the flag at its current value.
	 */
	private static void setInitDebugMode(){
		
		String debugMode = getSavedDebuggerMode(sContext, DEBUGGER_MODE_KEY);
		String stageMode = getSavedDebuggerMode(sContext, DEBUGGER_STAGE_KEY);
		
		if ("com.xiaomi.ad.intent.DEBUG_ON".equals(debugMode)) {
			DEBUG = true;
			LogUtils.enableDebugLog();
		} else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(debugMode)) {
			DEBUG = false;
			LogUtils.disableDebugLog();
		}

		if ("com.xiaomi.ad.intent.STAGING_ON".equals(stageMode)) {
			USE_STAGING = true;
		} else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(stageMode)) {
			USE_STAGING = false;
		}

		LogUtils.log(TAG, "local" + debugMode + stageMode);
	}

	private static void registerDebugReceiver() {
		// Later initialize calls still update the credentials and reload the switches but do not
		// register the receiver again.
		if (!sIsRegistered) {
			sIsRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.xiaomi.ad.intent.DEBUG_ON");
			filter.addAction("com.xiaomi.ad.intent.DEBUG_OFF");
			filter.addAction("com.xiaomi.ad.intent.STAGING_ON");
			filter.addAction("com.xiaomi.ad.intent.STAGING_OFF");
			// Only senders holding DUMP, such as the adb shell, may switch these modes.
			GlobalHolder.getApplicationContext().registerReceiver(RECEIVER, filter,
					Manifest.permission.DUMP, GlobalHolder.getBackgroundHandler());
		}
	}

	/**
	 * apply writes asynchronously; the value is read back only by setInitDebugMode on a later
	 * initialize.
	 */
	static void saveDebuggerMode(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(
				DEBUGGER_MODE_FILE, Activity.MODE_PRIVATE);
		preferences.edit().putString(key, value).apply();
	}

	private static String getSavedDebuggerMode(Context context, String key) {
		return context.getSharedPreferences(DEBUGGER_MODE_FILE, Activity.MODE_PRIVATE)
				.getString(key, "");
	}

}
