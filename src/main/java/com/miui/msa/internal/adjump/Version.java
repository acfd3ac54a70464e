/*
 * Holds a major.minor.build version that can be parsed from a dotted string, ordered part by part,
 * compared without its build part and printed back in dotted form.
 */
package com.miui.msa.internal.adjump;

public class Version implements Comparable<Version> {

    public static final Version ZERO = new Version();

    private int mMajor;
    private int mMinor;
    private int mBuild;

    public Version() {
        mMajor = 0;
        mMinor = 0;
        mBuild = 0;
    }

    public Version(int major, int minor, int build) {
        mMajor = major;
        mMinor = minor;
        mBuild = build;
    }

    /**
     * Parts are filled in order until one fails and the exception is swallowed, so "1.2" gives
     * 1.2.0, "1.x.3" gives 1.0.0 and null gives 0.0.0.
     */
    public Version(String s) {
        mMajor = 0;
        mMinor = 0;
        mBuild = 0;
        try {
            String[] strs = s.split("\\.");
            mMajor = Integer.parseInt(strs[0]);
            mMinor = Integer.parseInt(strs[1]);
            mBuild = Integer.parseInt(strs[2]);
        } catch (Exception e) {
            // 解析失败时保留已解析出的部分
        }
    }

    /**
     * Only major and minor are checked, so 1.2.3 matches 1.2.7; null never matches.
     */
    public boolean equalsIgnoreBuild(Version rhs) {
        if (rhs == null) {
            return false;
        }
        if (mMajor != rhs.mMajor) {
            return false;
        } else if (mMinor != rhs.mMinor) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int compareTo(Version other) {
        if (other == null) {
            return 1;
        }
        if (mMajor != other.mMajor) {
            return mMajor - other.mMajor;
        } else if (mMinor != other.mMinor) {
            return mMinor - other.mMinor;
        } else {
            return mBuild - other.mBuild;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mMajor).append(".");
        sb.append(mMinor).append(".");
        sb.append(mBuild);
        return sb.toString();
    }
}
