/*
 * Holds a card type, SCAN or GUIDE, that callers set and read back unchanged.
 */
package com.miui.home.gamebooster.adapter;

public class AbsResultModel {
    protected ResultCardType mCardType;

    public void setBaseCardType(ResultCardType resultCardType) {
        this.mCardType = resultCardType;
    }

    public ResultCardType getBaseCardType() {
        return this.mCardType;
    }

    public enum ResultCardType {
        SCAN,
        GUIDE
    }
}
