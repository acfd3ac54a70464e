/*
 * Fetches config from the HTTP endpoint and keeps the local cache in step. doRequest chooses
 * between answering from cache and starting a background POST. It bases that choice on network
 * state, the stored fetch time, the shortest per-ct interval and whether any ct lacks a cached
 * entry. requestConfig builds the form body, including the cache's tracking string, sends it and
 * reads the reply. parseResponse then stores each returned item and its interval, records the
 * fetch time and tracking data, and reports through the listener. Every outcome, failures
 * included, hands the listener the cached config rebuilt by getLocalConfig, not the raw response.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.miui.zeus.utils.system.SystemPropertiesHelper;
import com.xiaomi.ad.mediationconfig.internal.utils.AndroidUtil;
import com.xiaomi.ad.mediationconfig.internal.utils.HashUtils;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.xiaomi.utils.advertising.AdvertisingIdHelper2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MediationConfigServer {

    public static final String SDK_CONFIG_HOST = "https://api.ad-config.example/config/v2/getdspconfig";
    public static final String SDK_CONFIG_HOST_STAGING = "https://test.ad-config.example/config/v2/getdspconfig";

    private Context context;
    private int asv;
    private String[] configNames;
    private String channel;
    /**
     * Set on the worker thread just before the request, so reportTrack can record elapsed
     * milliseconds.
     */
    private long startTime;
    /**
     * Last HTTP status, copied into the tracking record by reportTrack.
     */
    private int responseCode;
    private MediationConfigManager.OnGetConfigListener listener;
    private MediationConfigCache cache;

    public MediationConfigServer(Context context, int asv, String[] configNames, String channel,
            MediationConfigManager.OnGetConfigListener lsener) {
        this.context = context;
        this.asv = asv;
        this.configNames = configNames;
        this.channel = channel;
        this.listener = lsener;
        cache = MediationConfigCache.getInstance(this.context);
    }

    public void doRequest() {
        //先拿本地数据
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            Log2.warn(MediationConfigManager.TAG, "Network is not accessible !");
            String dataCache = MediationConfigManager.getLocalConfig(context, configNames);
            listener.onGetConfig(dataCache);
            return;
        }

        /***
         *  判断条件：
         *  1、interval内都没请求成功过
         *  2、本地缓存无数据
         *  3、有配置项本地没数据
         */
        int minInterval = Integer.MAX_VALUE;
        boolean hasEmpty = false;
        for (int i = 0; i < configNames.length; i++) {
            // Every ct's request counter rises on each call, even when the answer then comes from
            // cache.
            cache.saveCountRequest(configNames[i]);
            int tempInterval = cache.getConfigInterval(configNames[i]);
            // Zero intervals are skipped, so only entries with a stored interval compete. Example:
            // stored values 0, 30 and 120 give 30.
            if (minInterval > tempInterval && (tempInterval != 0)) {
                minInterval = tempInterval;
            }
            if (!cache.containsKey(context.getPackageName() + configNames[i])) {
                hasEmpty = true;
            }
        }
        // The one-day cap also covers the case where no ct has an interval: Integer.MAX_VALUE
        // becomes 1440 minutes.
        if (minInterval > 24 * 60) {
            minInterval = 24 * 60;
        }
        // The product is computed in int. The capped maximum of 1440 minutes gives 86,400,000 ms,
        // which fits; 30 minutes gives 1,800,000 ms.
        long interval = minInterval * 60 * 1000;
        long mCurrenttime = cache.getLastClockTime();
        // Cache is used only when a fetch time is recorded, that time is younger than the interval
        // and every ct has an entry; otherwise a new request starts.
        if (mCurrenttime != 0 && !isIntervalExpired(mCurrenttime, interval) && !hasEmpty) {
            String dataCache = MediationConfigManager.getLocalConfig(context, configNames);
            listener.onGetConfig(dataCache);
        } else {
            //开始请求数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The listener is later called on this worker thread, not on the caller's
                    // thread.
                    startTime = System.currentTimeMillis();
                    requestConfig();
                }
            })
                    .start();
        }
    }

    public void resetTime() {
        cache.resetLastClockTime();
    }

    private void requestConfig() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(getHostUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(10000);

            StringBuffer sb = new StringBuffer();
            sb.append("d=").append(encode(Build.DEVICE)).append("&");
            sb.append("m=").append(encode(Build.MODEL)).append("&");
            sb.append("r=").append(encode(AndroidUtil.getRegion())).append("&");
            sb.append("l=").append(encode(AndroidUtil.getLocale())).append("&");
            sb.append("c=").append(encode(AndroidUtil.getCarrierName())).append("&");
            // Some values are URL-encoded through encode and others, such as o, pn, ch and cfts,
            // are appended as they are.
            sb.append("o=").append(AndroidUtil.getMCCMNC(context)).append("&");
            sb.append("av=").append(AndroidUtil.getAndroidVersion()).append("&");
            sb.append("mv=").append(encode(AndroidUtil.getMIUIVersion())).append("&");
            sb.append("mvt=").append(encode(AndroidUtil.getMIUIBuild())).append("&");
            sb.append("inter=").append(AndroidUtil.isInternationalBuild() ? 1 : 0).append("&");
            int hashGaid = hashGaid(AdvertisingIdHelper2.getInstance().getAdvertisingId());
            sb.append("hid=").append(hashGaid).append("&");
            // The raw advertising ID is sent only to staging, and only where AndroidUtil allows it
            // for the region; production receives just the hash.
            if (MediationConfigManager.sUseStaging && AndroidUtil.isGaidEnableInCurrentRegion(
                    context)) {
                sb.append("gaid=").append(AdvertisingIdHelper2.getInstance().getAdvertisingId()).append("&");
            }
            sb.append("asv=").append(String.valueOf(asv)).append("&");
            sb.append("pn=").append(context.getPackageName()).append("&");
            sb.append("apv=").append(String.valueOf(AndroidUtil.getAppVersion(context)))
                    .append("&");
            sb.append("ch=").append(channel).append("&");
            sb.append("cfts=").append(joinConfigNames()).append("&");
            sb.append("tk=").append(cache.getTrackInfo(context.getPackageName())).append("&");
            sb.append("mod_device=").append(encode(SystemPropertiesHelper.get("ro.product.mod_device", "")));

            OutputStream os = connection.getOutputStream();
            // getBytes uses the platform default charset.
            os.write(sb.toString().getBytes());
            os.flush();
            Log2.debug(MediationConfigManager.TAG, "request url = " + connection.getURL().toString()
                    + " params = " + sb.toString());
            responseCode = connection.getResponseCode();

            // 请求成功
            if (responseCode == 200) {
                for (int i = 0; i < configNames.length; i++) {
                    cache.reset(configNames[i]);
                }
            } else {
                // A non-200 status is tracked with code -1 and answered from cache, and
                // parseResponse is never reached.
                reportTrack(-1);
                listener.onGetConfig(MediationConfigManager.getLocalConfig(context, configNames));
                return;
            }

            ByteArrayOutputStream sbTemp = new ByteArrayOutputStream();
            InputStream ins = connection.getInputStream();
            try {
                byte[] bytes = new byte[2048];
                int length = 0;
                // Copies the body in 2048-byte chunks until end of stream; toString below decodes
                // it with the default charset.
                while ((length = ins.read(bytes)) != -1) {
                    sbTemp.write(bytes, 0, length);
                }
            } finally {
                ins.close();
            }
            String response = sbTemp.toString();
            parseResponse(response);
        } catch (Exception e) {
            // Any failure in building the URL, connecting, writing or reading falls back to the
            // cached config.
            Log2.debug(MediationConfigManager.TAG, "buildRequest exception : ", e);
            String dataCache = MediationConfigManager.getLocalConfig(context, configNames);
            listener.onGetConfig(dataCache);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Object value) {
        try {
            // Applies URL form encoding in UTF-8; a null value becomes the text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void reportTrack(int code) {
        StringBuffer sb = new StringBuffer();
        // Builds "package,httpStatus,code,elapsedMs,", e.g. "app,200,0,350,". The trailing comma
        // lets getTrackInfo append its own fields.
        sb.append(context.getPackageName()).append(",").append(responseCode)
                .append(",")
                .append(code).append(",").append(
                System.currentTimeMillis() - startTime)
                .append(",");
        cache.saveTrackInfo(sb.toString());
    }

    private void parseResponse(String response) {
        Log2.debug(MediationConfigManager.TAG, "response = " + response);
        try {
            // An empty body is tracked as -1 and leaves the fetch time unchanged; the finally
            // block still reports the cache.
            if (TextUtils.isEmpty(response)) {
                Log2.warn(MediationConfigManager.TAG, "response is empty!");
                reportTrack(-1);
                return;
            }
            // Recorded before parsing, so any non-empty response resets the interval clock and
            // clears the first-fetch flag. That holds even for a non-zero code or invalid JSON.
            cache.saveLastClockTime();
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            reportTrack(code);
            if (code == 0) {
                // include：code，message，data
                // data include： ct，interval
                JSONArray dataArray = jsonObject.getJSONArray("data");
                if (dataArray != null && !TextUtils.isEmpty(dataArray.toString())) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // 保存数据
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        String cTemp = dataObject.getString("ct");
                        // 将数据保存到本地
                        String key = context.getPackageName() + cTemp;
                        cache.save(key, dataObject.toString());

                        // 保存ct的时间间隔
                        int interval = dataObject.getInt("interval");
                        // The interval goes under the bare ct key, while the config itself uses
                        // package plus ct.
                        cache.saveConfigInterval(cTemp, interval);
                    }
                }
            } else {
                String message = jsonObject.getString("message");
                Log2.error(MediationConfigManager.TAG, "code = " + code + " message = " + message);
            }
        } catch (JSONException e) {
            Log2.debug(MediationConfigManager.TAG, "parseResponse", e);
        } finally {
            // Runs on every path through this method, including the empty-body return and JSON
            // errors, so the listener always receives the cache after any update.
            if (null != listener) {
                String dataCache = MediationConfigManager.getLocalConfig(context, configNames);
                listener.onGetConfig(dataCache);
            }
        }
    }

    private String joinConfigNames() {
        if (null != configNames) {
            StringBuffer sbCts = new StringBuffer();
            for (int i = 0; i < configNames.length; i++) {
                sbCts.append(configNames[i]);
                // Example: ["banner","feed"] becomes "banner,feed"; null names give "".
                if (i != configNames.length - 1) {
                    sbCts.append(",");
                }
            }
            return sbCts.toString();
        }
        return "";
    }

    private String getHostUrl() {
        return MediationConfigManager.sUseStaging ? SDK_CONFIG_HOST_STAGING : SDK_CONFIG_HOST;
    }

    private boolean isIntervalExpired(long oldTime, long interval) {
        // Because of abs, a stored time in the future, e.g. after the clock moved back, also
        // counts as expired once the gap exceeds the interval.
        return Math.abs(System.currentTimeMillis() - oldTime) > interval;
    }

    private int hashGaid(String gaid) {
        int hash = HashUtils.murmurHash(gaid.getBytes(), gaid.length(), 131);
        // Java's % keeps the sign of the hash, so the result ranges from -9999 to 9999.
        return hash % 10000;
    }
}
