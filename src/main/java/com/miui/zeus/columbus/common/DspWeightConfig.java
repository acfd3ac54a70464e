package com.miui.zeus.columbus.common;

/** The weight the ad server gives one other ad network, used to order the networks' ads. */
public class DspWeightConfig {
    private final String mDsp;
    private final int mWeight;

    public DspWeightConfig(String dsp, int weight) {
        mDsp = dsp;
        mWeight = weight;
    }

    public String getDsp() {
        return mDsp;
    }

    public int getWeight() {
        return mWeight;
    }
}
