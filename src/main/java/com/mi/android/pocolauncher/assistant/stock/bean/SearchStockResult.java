package com.mi.android.pocolauncher.assistant.stock.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Body of the stocks/search reply: the matching quotes.
 */
@Keep
public class SearchStockResult {
    public List<StockInfo> list;
}
