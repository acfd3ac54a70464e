/*
 * Immutable width and height pair for banner requests, with two predefined sizes. Zero is accepted
 * for either value.
 */
package com.xiaomi.miglobaladsdk.bannerad;

public class BannerAdSize {
    public static final BannerAdSize BANNER_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_300_250 = new BannerAdSize(300, 250);
    private int height;
    private int width;

    /**
     * The first argument is the width and the second the height. Width is checked first, so (-1,
     * -5) reports only the width.
     */
    public BannerAdSize(int i, int i2) {
        if (i < 0) {
            StringBuilder sb = new StringBuilder("Invalid width for BannerAdSize: ");
            sb.append(i);
            throw new IllegalArgumentException(sb.toString());
        } else if (i2 >= 0) {
            this.width = i;
            this.height = i2;
        } else {
            StringBuilder sb2 = new StringBuilder("Invalid height for BannerAdSize: ");
            sb2.append(i2);
            throw new IllegalArgumentException(sb2.toString());
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
