// Stand-in for the Google Mobile Ads (AdMob) video options, which no registry serves here: no ad is ever shown, so
// the options are accepted and not kept.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
