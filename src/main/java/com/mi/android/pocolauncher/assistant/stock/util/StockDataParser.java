/*
 * Converts between a JSON array string and a list of StockInfo. Parsing reads each object field by
 * field, and serialising turns each item into JSON with Gson before adding it to an array. Null or
 * empty input gives an empty list when parsing and an empty string when serialising.
 */
package com.mi.android.pocolauncher.assistant.stock.util;

import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StockDataParser {

    /**
     * Fields missing from an object become 0 or "" through optInt and optString rather than
     * failing. If the text is not valid JSON, or an element is not an object, the error is printed
     * and the items parsed so far are returned, possibly none.
     */
    public static ArrayList<StockInfo> parseStocks(String s) {
        if (s == null || TextUtils.isEmpty(s)) {
            return new ArrayList<>();
        }
        ArrayList<StockInfo> stocks = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StockInfo info = new StockInfo();
                info.setTickerIder(jsonObject.optInt("tickerId"));
                info.setTickerSymbol(jsonObject.optString("tickerSymbol"));
                info.setTickerName(jsonObject.optString("tickerName"));
                info.setCurrency(jsonObject.optString("currency"));
                info.setExchangeCode(jsonObject.optString("exchangeCode"));
                info.setExchangeName(jsonObject.optString("exchangeName"));
                info.setChange(jsonObject.optString("change"));
                info.setChangeRatio(jsonObject.optString("changeRatio"));
                info.setClose(jsonObject.optString("close"));
                info.setpChRatio(jsonObject.optString("pChRatio"));
                info.setpChange(jsonObject.optString("pChange"));
                info.setpPrice(jsonObject.optString("pPrice"));
                stocks.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stocks;
    }

    /**
     * Returns "" rather than "[]" for null or empty input, and parseStocks reads both back as an
     * empty list. If one item fails to convert, the items before it are still written.
     */
    public static String toJsonString(List<StockInfo> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        JSONArray stocksArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                StockInfo stockBean = list.get(i);
                // Gson decides which fields and key names appear, so those keys must match the
                // ones parseStocks reads for a round trip to keep the values.
                JSONObject object = new JSONObject(GsonUtils.toJson(stockBean));
                stocksArray.put(object);
            }
        } catch (JSONException e) {
            Logger.logError("StockDataParser", "getStocksJsonString()", e);
        }
        return stocksArray.toString();
    }
}
