package com.xiaomi.utils;

/** A four-part version, written as "major.minor.build.revision". */
public class VersionInfo {
    private final int mMajor;
    private final int mMinor;
    private final int mBuild;
    private final int mRevision;

    public VersionInfo(int major, int minor, int build, int revision) {
        mMajor = major;
        mMinor = minor;
        mBuild = build;
        mRevision = revision;
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor + "." + mBuild + "." + mRevision;
    }
}
