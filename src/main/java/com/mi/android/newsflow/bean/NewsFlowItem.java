package com.mi.android.newsflow.bean;

import com.mi.android.newsflow.widgeet.provider.CountProvider;

/**
 * One news doc as filled in by NewsFlowItemParser. "images" holds the doc's "imgs" JSON array as
 * text, "extra" its "extra" object as text.
 */
public class NewsFlowItem extends NewsFlowBean implements CountProvider {
    public String traceId;
    public String docId;
    public String title;
    public String images;
    public String url;
    public String playUrl;
    public String shareUrl;
    public String source;
    public String sourceId;
    public String sourceIcon;
    public int style;
    public String publishTime;
    public long duration;
    public int likes;
    public int views;
    public long timestamp;
    public long trendId;
    public int playType;
    public int playModel;
    public int shares;
    public int imageWidth;
    public int imageHeight;
    public String tag;
    public String extra;
    public String eid;
    public String stockId;
    public String cpId;
    public String recType;
    public long recTime;

    /**
     * Row type passed to the item view factory and to the article page; the parser leaves it 0.
     */
    public int type;

    /**
     * Paging cursor sent as "doctime" with the next request: the doc's timestamp.
     */
    public long docTime;

    /**
     * Set once the row has been on screen.
     */
    public boolean exposed;

    /**
     * The list's view type: the doc's style.
     */
    @Override
    public int getCount() {
        return style;
    }
}
