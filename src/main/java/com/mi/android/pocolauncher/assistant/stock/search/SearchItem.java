package com.mi.android.pocolauncher.assistant.stock.search;

import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;

/**
 * One row of the search result list: the quote and whether it is already in the watchlist.
 */
final class SearchItem {
    StockInfo stock;
    int tickerId;
    boolean added;
}
