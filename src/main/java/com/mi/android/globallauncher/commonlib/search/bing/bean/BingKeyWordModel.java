/*
 * Holds a trending-keyword result: a code, the market, a set id and a list of keyword entries.
 * Each entry has an id, display text, url, type, highlight value, ranking and set ids. Both
 * classes are Serializable, and @Keep stops code shrinking from removing or renaming them and
 * their fields.
 */
package com.mi.android.globallauncher.commonlib.search.bing.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class BingKeyWordModel implements Serializable {
    public int code;
    public String market;
    public String setid;
    /**
     * toString prints this list through each KeyWordBean's own toString.
     */
    public List<KeyWordBean> list;

    @Override
    public String toString() {
        return "BingKeyWordModel{" +
                "code=" + code +
                ", market='" + market + '\'' +
                ", setid='" + setid + '\'' +
                ", list=" + list +
                '}';
    }

    @Keep
    public static class KeyWordBean implements Serializable{
        public String id;
        public String display;
        public String url;
        public String type;
        public int highlight;
        public String ranking;
        public String parentSetId;
        public String setid;

        @Override
        public String toString() {
            return "KeyWordBean{" +
                    "id='" + id + '\'' +
                    ", display='" + display + '\'' +
                    ", url='" + url + '\'' +
                    ", type='" + type + '\'' +
                    ", highlight=" + highlight +
                    ", ranking='" + ranking + '\'' +
                    ", parentSetId='" + parentSetId + '\'' +
                    ", setid='" + setid + '\'' +
                    '}';
        }
    }
}
