package com.miui.zeus.columbus.util;

import com.miui.msa.internal.adjump.Version;

/** The ad SDK's version, "major.minor.build" as text; the click-jump code's Version does the work. */
public class SdkVersion extends Version {
    public SdkVersion(int major, int minor, int build) {
        super(major, minor, build);
    }
}
