package com.miui.msa.internal.adjump;

/** Version of the jump module, reported as "v" with every jump event. */
public class SDKConfig {
    public static final Version SDK_VERSION = new Version(1, 0, 0);
}
