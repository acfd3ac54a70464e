/*
 * Describes one assistant card; callers set the Builder's public fields directly, and build copies
 * them into a new CardInfo.
 */
package com.mi.android.pocolauncher.assistant.model;

public final class CardInfo {


    public int key;
    public String tag;
    public int titleRes;  // title 可有可无
    public boolean pinned;  // 该卡片是否置顶
    public int iconRes; //图标资源，可有可无
    public boolean expandable;  // 是否可展开
    /**
     * hidden, layoutId and cardClass have package access, so only code in this package can read
     * them.
     */
    boolean hidden;  // 是否隐藏
    int layoutId;
    Class<?> cardClass;


    public CardInfo(Builder builder) {
        key = builder.key;
        layoutId = builder.layoutId;
        tag = builder.tag;
        cardClass = builder.cardClass;
        iconRes = builder.iconRes;
        titleRes = builder.titleRes;
        expandable = builder.expandable;
        hidden = builder.hidden;
        pinned = builder.pinned;

    }

    @Override
    public String toString() {
        // Returns the tag, which is null if the builder never set one.
        return tag;
    }

    public static final class Builder {
        public int key;
        public int layoutId;
        public int titleRes;
        public int iconRes;
        public Class<?> cardClass;
        public String tag;
        public boolean expandable = false;
        public boolean hidden = false;
        public boolean pinned = false;

        public CardInfo build() {
            return new CardInfo(this);
        }
    }
}
