/*
 * Immutable load settings built through the nested Builder and read as public final fields. The
 * managers copy adSize for list requests and pass the whole bean to the internal loader, which
 * uses the banner size, the AdChoices corner and the support flags. Every field is fixed when
 * build() runs.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;

public class LoadConfigBean {
    /**
     * Corner in which the AdChoices marker is drawn; the bean keeps null when setNativeAdOptionsAB
     * is never called.
     */
    public enum NativeAdOptions {
        /**
         * 在广告的左上角显示
         */
        ADCHOICES_TOP_LEFT,
        /**
         * 在广告的右上角显示
         */
        ADCHOICES_TOP_RIGHT,
        /**
         * 在广告的右下角显示
         */
        ADCHOICES_BOTTOM_RIGHT,
        /**
         * 在广告的左下角显示
         */
        ADCHOICES_BOTTOM_LEFT
    }

    public final NativeAdOptions positionAB;
    public final boolean isNativeBannerAd;
    /**
     * Ad count requested by getAdList. The Builder leaves it at 0 unless setNativeAdSize is
     * called.
     */
    public final int adSize;
    public final boolean isPalaceAd;
    public final int bannerWidth;
    public final int bannerHeight;
    public final boolean isWebBannerSupported;

    /**
     * Package-private, so code outside this package gets instances only through Builder.build().
     */
    LoadConfigBean(Builder builder) {
        this.positionAB = builder.positionAB;
        this.isNativeBannerAd = builder.isNativeBannerAd;
        this.adSize = builder.adSize;
        this.isPalaceAd = builder.isPalaceAd;
        this.bannerWidth = builder.bannerWidth;
        this.bannerHeight = builder.bannerHeight;
        this.isWebBannerSupported = builder.isWebBannerSupported;
    }

    public static final class Builder {
        private boolean isNativeBannerAd;
        private int adSize;
        private boolean isPalaceAd;
        private int bannerWidth;
        private int bannerHeight;
        /**
         * The only Builder field with a non-default start value: web banners are allowed unless
         * switched off.
         */
        private boolean isWebBannerSupported = true;
        private NativeAdOptions positionAB;

        /**
         * 设置广告数量
         *
         */
        public final Builder setNativeAdSize(int adSize) {
            this.adSize = adSize;
            return this;
        }

        /**
         * 设置是否宫格类型的广告
         *
         */
        public final Builder setIsPalaceAd(boolean isPalaceAd) {
            this.isPalaceAd = isPalaceAd;
            return this;
        }

        public final Builder setNativeAdOptionsAB(NativeAdOptions positionAB) {
            this.positionAB = positionAB;
            return this;
        }

        /**
         * 设置Banner广告展示参数
         *
         * @param bannerAdSize {@link com.xiaomi.miglobaladsdk.bannerad.BannerAdSize }
         */
        public final Builder setBannerAdParameter(BannerAdSize bannerAdSize) {
            // A null size leaves both dimensions at their current values, which are 0 if they were
            // never set.
            if (null != bannerAdSize) {
                this.bannerWidth = bannerAdSize.getWidth();
                this.bannerHeight = bannerAdSize.getHeight();
            }
            return this;
        }

        public final Builder setIsWebViewBannerSupported(boolean isSupported) {
            this.isWebBannerSupported = isSupported;
            return this;
        }

        public final Builder setNativeBannerAd(boolean isNativeBannerAd) {
            this.isNativeBannerAd = isNativeBannerAd;
            return this;
        }

        /**
         * Each call copies the current builder values into a new bean, so the builder can be
         * changed and reused without affecting beans already built.
         */
        public final LoadConfigBean build() {
            return new LoadConfigBean(this);
        }
    }
}
