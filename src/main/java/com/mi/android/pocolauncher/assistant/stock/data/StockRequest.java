/*
 * Builds signed GET requests for recommended stocks and stock quotes and runs them synchronously
 * through a Retrofit service. The constructor sets up an OkHttp client whose network interceptor
 * adds device headers to every call, then creates the service from it. Each request method
 * collects its query values and joins them as key=value pairs in ascending key order. It hashes
 * that string with the app secret into a signature and passes the same values, plus the signature
 * header, to the service. Both calls block, so callers should run them off the main thread.
 */
package com.mi.android.pocolauncher.assistant.stock.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.mi.android.globallauncher.commonlib.util.DateUtils;
import com.mi.android.globallauncher.commonlib.util.NonceUtils;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.util.AesCrypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class StockRequest {
    /**
     * Static, so each new StockRequest replaces the Retrofit instance shared by all instances;
     * only the service field is kept per instance.
     */
    private static Retrofit retrofit;
    StockService service = null;

    public StockRequest(Context context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(context);
        // As a network interceptor it runs for each request actually sent over the network,
        // redirects included.
        okHttpBuilder.networkInterceptors().add(headerInterceptor);
        OkHttpClient okHttpClient = okHttpBuilder.build();
        // The base URL passes through ServerAddress.rewrite before use; relative paths such as
        // stocks/recommend resolve under it, which needs the trailing slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(ServerAddress.rewrite("https://openapi.webull.com/api/v1/"))
                .client(okHttpClient).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();

        service = retrofit.create(StockService.class);
    }

    /**
     * Returns recommended ticker ids for the given mobile country and network codes. The result is
     * null when Retrofit sees a non-2xx reply, and an IOException is thrown when the call itself
     * fails.
     */
    public final List<Integer> getRecommendedStocks(String mcc, String mnc) throws IOException {
        StringBuffer paramsBuffer = new StringBuffer();
        // The timestamp and the fresh nonce go into both the signed string and the query, so the
        // same values must be used for both.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = NonceUtils.generate();
        Log.d("StockRequest", "timestamp = " + timestamp + " nonce = " + nonce);

        /*TreeMap<key, value> is in ascending order
         * sorted according to the natural ordering of its keys
         */
        TreeMap<String, Object> paramsMap = new TreeMap<>();
        /*Parameters are joined in ascending order of key before signing*/
        try {
            paramsMap.put("appKey", URLEncoder.encode("YOUR_APP_KEY", "utf-8"));
            // Stored as an int and appended as-is; it matches the count of 2 passed to the service
            // below.
            paramsMap.put("count", 2);
            paramsMap.put("mcc", URLEncoder.encode(mcc, "utf-8"));
            paramsMap.put("mnc", URLEncoder.encode(mnc, "utf-8"));
            paramsMap.put("nonce", URLEncoder.encode(nonce, "utf-8"));
            paramsMap.put("timestamp", URLEncoder.encode(timestamp, "utf-8"));

            // With mcc "310" and mnc "260" this yields
            // "appKey=...&count=2&mcc=310&mnc=260&nonce=...&timestamp=...&".
            for (String key : paramsMap.keySet()) {
                paramsBuffer.append(key).append("=").append(paramsMap.get(key)).append("&");
            }
            // Drops the trailing '&' left by the loop. This line is reached only after all six
            // pairs are appended, so the buffer is never empty here.
            int index = paramsBuffer.length();
            paramsBuffer.replace(index - 1, index, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("StockRequest", "params = " + paramsBuffer.toString());
        // The signed string has no trailing '&', and the resulting hash is sent in the Sign
        // header.
        String sign = AesCrypto.hashParams(paramsBuffer.toString(), "YOUR_APP_SECRET");
        Call<List<Integer>> callable = service.getRecommendedStocks("YOUR_APP_KEY", 2, mcc, mnc, nonce, timestamp, sign);
        // execute() blocks the calling thread until the response arrives.
        return callable.execute().body();
    }

    /**
     * Returns quotes for tickerIds, which is passed unchanged into both the signed string and the
     * query. An IOException is swallowed and gives null, as does a null body.
     */
    public final List<StockInfo> getStockQuotes(String tickerIds) {
        StringBuffer paramsBuffer = new StringBuffer();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = NonceUtils.generate();
        // Keys are written by hand in ascending order (appKey, nonce, tickerIds, timestamp), which
        // is the same rule the TreeMap enforces above.
        paramsBuffer.append("appKey=").append("YOUR_APP_KEY")
                .append('&').append("nonce=").append(nonce)
                .append('&').append("tickerIds=").append(tickerIds)
                .append('&').append("timestamp=").append(timestamp);
        String sign = AesCrypto.hashParams(paramsBuffer.toString(), "YOUR_APP_SECRET");
        Call<List<StockInfo>> callable = service.getStockQuotes("YOUR_APP_KEY", nonce, tickerIds, timestamp, sign);
        List<StockInfo> stocks = null;
        try {
            stocks = callable.execute().body();
        } catch (IOException e) {
        }
        return stocks;
    }

    /**
     * Non-static inner class, so it holds the enclosing StockRequest as well as the Context it was
     * given.
     */
    final class HeaderInterceptor implements Interceptor {
        private Context context;

        public HeaderInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public final Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            String osType = "Android";
            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            // Language and locale are read from the Context on every request, so a change takes
            // effect on the next call without rebuilding the client.
            String timeZone = DateUtils.getTimeZoneId();
            String language = RegionUtil.getLanguage(context);

            new StringBuilder("os_type = ").append("Android").append(", os_version = ").append(osVersion)
                    .append(", time_zone = ").append(timeZone).append(", language = ").append(language);

            // addHeader appends rather than replaces, so a header already present on the request
            // would be sent twice.
            request = request.newBuilder()
                    .addHeader("OS-Type", osType)
                    .addHeader("OS-Version", osVersion)
                    .addHeader("Time-Zone", timeZone)
                    .addHeader("Language", language)
                    .addHeader("Locale", RegionUtil.getLocale(context))
                    .build();
            return chain.proceed(request);
        }
    }
}
