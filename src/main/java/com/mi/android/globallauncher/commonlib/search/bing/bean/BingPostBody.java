/*
 * Request body for the Bing trending and feedback POST calls, naming a device, a keyword set and
 * one item; @Keep preserves its field names.
 */
package com.mi.android.globallauncher.commonlib.search.bing.bean;

import android.support.annotation.Keep;

@Keep
public class BingPostBody {

    public String deviceid;
    public String setid;
    public String itemid;

    @Override
    public String toString() {
        return "BingPostBody{" +
                "deviceid='" + deviceid + '\'' +
                ", setid='" + setid + '\'' +
                ", itemid='" + itemid + '\'' +
                '}';
    }
}
