/*
 * Reads two string arrays from the app's resources on each call without caching them, so the
 * context passed in must be non-null.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.R;

public final class StemBranchArrays {

    public static String[] getHeavenlyStems(Context context) {
        return context.getResources().getStringArray(R.array.ms_heavenly_stems);
    }

    public static String[] getEarthlyBranches(Context context) {
        return context.getResources().getStringArray(R.array.ms_earthly_branches);
    }
}
