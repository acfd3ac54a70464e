/*
 * Wraps StockRequest calls in RxJava Observables for recommended ids, quotes by id and ticker
 * search. Each Observable does its network work when subscribed, on the subscriber's thread, and
 * reports results through its emitter. The recommendation and search calls also send the carrier's
 * mcc and mnc, split from the network operator code.
 */
package com.mi.android.pocolauncher.assistant.stock.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.NonceUtils;
import com.mi.android.pocolauncher.assistant.stock.bean.SearchStockResult;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.util.AesCrypto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public final class StockRemoteRepository {
    private Context appContext;
    private StockRequest api = null;

    StockRemoteRepository(Context context) {
        this.appContext = context.getApplicationContext();
        // api is built from the context as passed, while appContext is the application context
        // used for the telephony lookup.
        api = new StockRequest(context);
    }

    final Observable<List<Integer>> getRecommendIds() {
        return Observable.create(this::fetchRecommendIds);
    }

    private void fetchRecommendIds(ObservableEmitter emitter) {
        String operator = getOperatorCode();
        // The first three characters are the mcc and the rest is the mnc, e.g. "12345" gives "123"
        // and "45".
        String mcc = operator.substring(0, 3);
        String mnc = operator.substring(3, operator.length());

        try {
            List<Integer> recommendedStocks = this.api.getRecommendedStocks(mcc, mnc);
            // An empty recommendation is reported as an error, so the first-run chain in
            // StockManager stops instead of requesting quotes for no ids.
            if (recommendedStocks == null || recommendedStocks.isEmpty()) {
                throw new RuntimeException("recommend ids is empty");
            } else {
                emitter.onNext(recommendedStocks);
            }
        } catch (Throwable e) {
            emitter.onError(e);
        } finally {
            emitter.onComplete();
        }
    }

    private String getOperatorCode() {
        // Fallback used when no telephony service is available or it reports no operator.
        String operator = "40410";
        TelephonyManager telephonyManager = (TelephonyManager) this.appContext.getSystemService("phone");
        if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getNetworkOperator())) {
            operator = telephonyManager.getNetworkOperator();
        }
        return operator;
    }

    final Observable<List<StockInfo>> getStocksByIds(String ids) {
        return Observable.create(emitter -> fetchStocksByIds(ids, emitter));
    }

    private void fetchStocksByIds(String ids, ObservableEmitter emitter) {
        try {
            List<StockInfo> stockInfos = api.getStockQuotes(ids);
            // A null or empty quote list emits nothing, and the stream only completes.
            if (stockInfos != null && !stockInfos.isEmpty()) {
                emitter.onNext(stockInfos);
            }
        } catch (Throwable e) {
            emitter.onError(e);
        } finally {
            emitter.onComplete();
        }
    }

    public final Observable<SearchStockResult> searchStock(String key) {
        return Observable.create(emitter -> doSearch(key, emitter));
    }

    private void doSearch(String key, ObservableEmitter emitter) {
        if (TextUtils.isEmpty(key)) {
            // Thrown inside the Observable.create callback, so RxJava delivers it to subscribers
            // as onError.
            throw new RuntimeException("search key is null");
        } else {
            String operator = getOperatorCode();
            String mcc = operator.substring(0, 3);
            String mnc = operator.substring(3, operator.length());
            try {
                StockRequest api = this.api;
                String appKey = "YOUR_APP_KEY";
                String keyword = key;
                String tickerType = "all";
                StringBuffer kBuf = new StringBuffer();
                String timestamp = String.valueOf(System.currentTimeMillis());
                String nonce = NonceUtils.generate();
                // Parameters are appended in alphabetical order of name and hashed with the app
                // secret. The request sends the same nonce and timestamp together with the
                // resulting sign.
                kBuf.append("appKey=YOUR_APP_KEY").append('&')
                        .append("keys=").append(key).append('&')
                        .append("mcc=").append(mcc).append('&')
                        .append("mnc=").append(mnc).append('&')
                        .append("nonce=").append(nonce).append('&')
                        .append("tickerType=").append(tickerType).append('&')
                        .append("timestamp=").append(timestamp);

                String sign = AesCrypto.hashParams(kBuf.toString(), "YOUR_APP_SECRET");
                // Runs the request synchronously on the subscribing thread; a null body is
                // reported as an error.
                SearchStockResult result = api.service.searchStocks(appKey, keyword, mcc, mnc, nonce, tickerType, timestamp, sign).execute().body();
                if (result == null) {
                    throw new RuntimeException("result is empty");
                } else {
                    emitter.onNext(result);
                }
            } catch (Throwable e) {
                emitter.onError(e);
            } finally {
                emitter.onComplete();
            }

        }
    }
}
