/*
 * Holds one ad-source configuration entry, built by the nested Builder, which copies every setter
 * value into the final fields when build() runs. Entries sort by sortWeight in descending order
 * through compareTo, so sorting a list puts the highest weight first. Apart from builder,
 * sortWeight is the only mutable field. The builder keeps the last bean it built, so a later
 * setSortWeight call on that builder also rewrites that bean's weight. isValid needs adType, posId
 * and a non-null sortWeight, which means a valid entry can always be compared.
 */
package com.xiaomi.miglobaladsdk.config;

public class AdConfigBean implements Comparable {

    public final int priority;
    public final String placementId;
    public final String appId;
    public final String extraInfo;

    /**
     * Boxed and non-final, so null means no weight. Builder.setSortWeight can change it after the
     * bean is constructed.
     */
    public Integer sortWeight;
    public final String posName;
    public final int maxCount;
    public final boolean enabled;
    public final int interval;
    public final String extra;
    public final int retryCount;
    public final boolean cacheable;
    public final String adType;
    public final String posId;
    public final int timeout;
    public final int xoutMinutes;
    public final int parallelismDegree;
    public final boolean isBid;
    public final boolean highEndProtection;
    /**
     * Points back to the builder that produced this bean, which keeps that builder reachable so
     * its setSortWeight can still rewrite this bean's weight.
     */
    public Builder builder;

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so an argument that is not an AdConfigBean throws
        // ClassCastException. The ordering is the reverse of natural Integer order; see
        // compareSortWeight.
        return compareSortWeight((AdConfigBean) o);
    }

    /**
     * A weight of zero or below counts as absent here. isValid is looser and accepts any non-null
     * weight, including zero.
     */
    public boolean hasSortWeight() {
        return this.sortWeight != null && this.sortWeight > 0;
    }

    /**
     * A usable entry names its ad network and slot and has a sort weight.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" the same. A zero weight passes this check even
        // though hasSortWeight rejects it.
        return !android.text.TextUtils.isEmpty(adType) && !android.text.TextUtils.isEmpty(posId)
                && sortWeight != null;
    }

    /**
     * Package-private, so beans come from Builder.build(). Each field is copied once, so later
     * builder setters other than setSortWeight never reach this bean.
     */
    AdConfigBean(Builder builder) {
        this.priority = builder.priority;
        this.placementId = builder.placementId;
        this.appId = builder.appId;
        this.extraInfo = builder.extraInfo;
        this.sortWeight = builder.sortWeight;
        this.posName = builder.posName;
        this.maxCount = builder.maxCount;
        this.enabled = builder.enabled;
        this.interval = builder.interval;
        this.extra = builder.extra;
        this.retryCount = builder.retryCount;
        this.cacheable = builder.cacheable;
        this.adType = builder.adType;
        this.posId = builder.posId;
        this.timeout = builder.timeout;
        this.xoutMinutes = builder.xoutMinutes;
        this.parallelismDegree = builder.parallelismDegree;
        this.isBid = builder.isBid;
        this.highEndProtection = builder.highEndProtection;
        this.builder = builder;
    }

    /**
     * Compares the other bean's weight against this one, which gives descending order. For
     * example, if this weight is 5 and the other is 3, the call is 3.compareTo(5) = -1, so this
     * bean sorts first. A null weight on either side throws NullPointerException.
     */
    public int compareSortWeight(AdConfigBean adConfigBean) {
        return adConfigBean.sortWeight.compareTo(this.sortWeight);
    }

    public static final class Builder {
        private int priority;
        private String placementId;
        private String extraInfo;
        private String posName;
        private Integer sortWeight;
        private String appId;
        private int maxCount;
        private boolean enabled;
        private int interval;
        private String extra;
        private int retryCount;
        private boolean cacheable;
        private String adType;
        private String posId;
        private int timeout;
        private int xoutMinutes;
        private int parallelismDegree;
        private boolean isBid;
        private boolean highEndProtection;

        /**
         * The most recent bean returned by build(), or null before the first build. Calling
         * build() again replaces it, so setSortWeight only reaches the latest bean.
         */
        private AdConfigBean owner;

        public final Builder setPriority(int val) {
            priority = val;
            return this;
        }

        public final Builder setPlacementId(String val) {
            placementId = val;
            return this;
        }

        public final Builder setExtraInfo(String val) {
            extraInfo = val;
            return this;
        }

        public final Builder setPosName(String val) {
            posName = val;
            return this;
        }

        public final Builder setAppId(String val) {
            appId = val;
            return this;
        }

        public final Builder setSortWeight(Integer weight) {
            this.sortWeight = weight;
            // Pushes the new weight into the bean that was already built, so it is visible without
            // rebuilding.
            if (owner != null) {
                owner.sortWeight = weight;
            }
            return this;
        }

        public final Builder setMaxCount(int val) {
            maxCount = val;
            return this;
        }

        public final Builder setEnabled(boolean val) {
            enabled = val;
            return this;
        }

        public final Builder setInterval(int val) {
            interval = val;
            return this;
        }

        public final Builder setExtra(String val) {
            extra = val;
            return this;
        }

        public final Builder setRetryCount(int val) {
            retryCount = val;
            return this;
        }

        public final Builder setCacheable(boolean val) {
            cacheable = val;
            return this;
        }

        public final Builder setAdType(String val) {
            adType = val;
            return this;
        }

        public final Builder setPosId(String val) {
            posId = val;
            return this;
        }

        public final Builder setTimeout(int val) {
            timeout = val;
            return this;
        }

        public final Builder setXoutMinutes(int val) {
            xoutMinutes = val;
            return this;
        }

        public final Builder setParallelismDegree(int val) {
            parallelismDegree = val;
            return this;
        }

        public final Builder setIsBid(boolean val) {
            isBid = val;
            return this;
        }

        public final Builder setHighEndProtection(boolean val) {
            highEndProtection = val;
            return this;
        }

        public final AdConfigBean build() {
            // Stores the new bean as owner before returning it, which is what lets setSortWeight
            // update it later.
            owner = new AdConfigBean(this);
            return owner;
        }

    }
}
