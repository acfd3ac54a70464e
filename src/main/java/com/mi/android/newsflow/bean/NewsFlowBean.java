package com.mi.android.newsflow.bean;

/**
 * Base of the beans parsed from the news API, and the rules on its "style" values, which the list
 * also uses as view types.
 */
public abstract class NewsFlowBean {
    /**
     * Style of a news row with one large picture across the width.
     */
    public static final int STYLE_LARGE_IMAGE = 4;
    /**
     * Style of a news row with the title beside a small picture.
     */
    public static final int STYLE_SMALL_IMAGE = 12;
    /**
     * Style of an ad row; the feed shows no ads, so these are dropped while parsing.
     */
    public static final int STYLE_AD = 21;
    /**
     * Set on the view type of the list's first row, so that row gets its own holders (see
     * MultiItemAdapter.getItemViewType).
     */
    public static final int FIRST_ROW_MASK = 0xff00000;

    /**
     * Strips the first-row mask from a view type, giving back the style.
     */
    static int styleOf(int viewType) {
        return (viewType & FIRST_ROW_MASK) == FIRST_ROW_MASK ? viewType ^ FIRST_ROW_MASK : viewType;
    }

    public static final class StyleRules {
        /**
         * Styles the server may send that this feed knows.
         */
        public static boolean isValidStyle(int style) {
            return style == STYLE_LARGE_IMAGE || style == STYLE_SMALL_IMAGE || style == STYLE_AD;
        }

        /**
         * Known styles that are not shown.
         */
        public static boolean isBlockedStyle(int style) {
            return style == STYLE_AD;
        }

        /**
         * View types whose rows open nothing; every news row opens its article.
         */
        public static boolean isNonClickable(int viewType) {
            return !isValidStyle(styleOf(viewType));
        }

        /**
         * Plain news rows repeat all along the list, so their holders are kept for reuse. The
         * first row's masked type is used once and needs none.
         */
        public static boolean needsLargePool(int viewType) {
            return isValidStyle(viewType);
        }
    }

    /**
     * Row kinds that decide where list dividers go.
     */
    public static final class Type {
        /**
         * The feed has no separator rows.
         */
        public static boolean isSeparatorType(int viewType) {
            return false;
        }

        /**
         * Rows whose picture spans the whole width.
         */
        public static boolean isWideType(int viewType) {
            return styleOf(viewType) == STYLE_LARGE_IMAGE;
        }

        /**
         * The feed has no card rows.
         */
        public static boolean isCardType(int viewType) {
            return false;
        }
    }
}
