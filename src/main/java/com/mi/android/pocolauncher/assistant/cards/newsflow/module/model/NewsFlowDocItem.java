package com.mi.android.pocolauncher.assistant.cards.newsflow.module.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One news doc. style picks the row layout (see ItemTypes), url is opened on a tap, and the first
 * image with its width/height ratio is shown.
 */
@Keep
public class NewsFlowDocItem {
    private int id;
    private int style;
    private String title;
    private String url;
    private List<String> imgs;
    private List<Double> imgRatios;

    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<Double> getImgRatios() {
        return imgRatios;
    }
}
