package com.mi.android.pocolauncher.assistant.stock.bean;

import android.support.annotation.Keep;

/**
 * One quote of the watchlist. Field names are the JSON keys of the quote API and of the locally
 * stored list (StockDataParser reads them back by these names).
 */
@Keep
public class StockInfo {
    private int tickerId;
    private String tickerSymbol;
    private String tickerName;
    private String currency;
    private String exchangeCode;
    private String exchangeName;
    private String change;
    private String changeRatio;
    private String close;
    private String pChRatio;
    private String pChange;
    private String pPrice;

    public int getTickerIder() {
        return tickerId;
    }

    public void setTickerIder(int tickerId) {
        this.tickerId = tickerId;
    }

    public String getTickerSymbol() {
        return tickerSymbol;
    }

    public void setTickerSymbol(String tickerSymbol) {
        this.tickerSymbol = tickerSymbol;
    }

    public String getTickerName() {
        return tickerName;
    }

    public void setTickerName(String tickerName) {
        this.tickerName = tickerName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getChangeRatio() {
        return changeRatio;
    }

    public void setChangeRatio(String changeRatio) {
        this.changeRatio = changeRatio;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getpChRatio() {
        return pChRatio;
    }

    public void setpChRatio(String pChRatio) {
        this.pChRatio = pChRatio;
    }

    public String getpChange() {
        return pChange;
    }

    public void setpChange(String pChange) {
        this.pChange = pChange;
    }

    public String getpPrice() {
        return pPrice;
    }

    public void setpPrice(String pPrice) {
        this.pPrice = pPrice;
    }

    /**
     * A stock is identified by its ticker id, so a quote refreshed from the server equals the
     * stored one (StockManager.updateStock removes by equality, StockListAdapter keys a map by it).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StockInfo)) {
            return false;
        }
        return tickerId == ((StockInfo) o).tickerId;
    }

    @Override
    public int hashCode() {
        return tickerId;
    }
}
