/*
 * Stores the user's stock list encrypted in shared preferences, and the comma-joined default
 * ticker ids in the stock preference file. Every read and write holds lock, which StockManager
 * also takes when saving recommended ids, so these stores don't interleave.
 */
package com.mi.android.pocolauncher.assistant.stock.data;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.util.StockDataParser;
import com.mi.android.pocolauncher.assistant.util.AesCrypto;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.util.List;

public final class StockLocalRepository {
    final Object lock = new Object();
    /**
     * Evaluates to "user" and forms the tail of the encryption key.
     */
    private String userSuffix = "stock.user".substring(7);
    private Context context;

    public StockLocalRepository(Context context) {
        this.context = context;
    }

    public final void saveRawData(String data) {
        synchronized (this.lock) {
            // The save time is read once, so the same value serves as part of the key and as the
            // stored timestamp; loadStocks rebuilds the key from it.
            long savedTimeInMillis = System.currentTimeMillis();
            // The save time is part of the key, so it is stored alongside the data
            SharedPrefs.putString("key_stock_data", AesCrypto.encrypt(data, savedTimeInMillis + this.userSuffix));
            SharedPrefs.putLong("key_stock_save_time", savedTimeInMillis);
        }
    }

    public final List<StockInfo> loadStocks() {
        synchronized (this.lock) {
            String data = SharedPrefs.getString("key_stock_data", "");

            long saveTime = SharedPrefs.getLong("key_stock_save_time");
            // Data that fails to decrypt is logged and parsed as an empty string instead of being
            // thrown to the caller.
            try {
                data = AesCrypto.decrypt(data, saveTime + this.userSuffix);
            } catch (Exception e) {
                Logger.error("StockLocalRepository", "Exception", e);
                data = "";
            }
            return com.mi.android.pocolauncher.assistant.stock.util.StockDataParser.parseStocks(data);
        }
    }


    public final void saveDefaultTickers(List<StockInfo> stocks) {
        synchronized (lock) {
            StringBuilder builder = new StringBuilder();
            // Ids are joined with commas and the trailing comma is dropped, e.g. ids 11 and 22
            // give "11,22"; a null or empty list writes an empty string.
            if (stocks != null && !stocks.isEmpty()) {
                for(int i = 0; i < stocks.size(); ++i) {
                    StockInfo stockItem = stocks.get(i);
                    builder.append(stockItem.getTickerIder()).append(",");
                }
                builder = builder.replace(builder.length() - 1, builder.length(), "");
            }
            StockPreferences.putString("webull_defalut_ticker", builder.toString());
        }

    }

    public final void saveStocks(List<StockInfo> stocks) {
        synchronized (this.lock) {
            // saveRawData locks the same monitor, and Java monitors are reentrant, so the nested
            // entry on this thread does not block.
            String json = com.mi.android.pocolauncher.assistant.stock.util.StockDataParser.toJsonString(stocks);
            saveRawData(json);
            return;
        }
    }
}
