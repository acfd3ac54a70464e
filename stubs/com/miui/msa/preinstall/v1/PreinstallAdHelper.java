// Stand-in for the vendor preinstall-ad service's client, which no registry serves here: there is no such system
// service, so a request gets no ads and views, clicks and dislikes go nowhere.
package com.miui.msa.preinstall.v1;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PreinstallAdHelper {
    private static PreinstallAdHelper instance;

    public static synchronized PreinstallAdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreinstallAdHelper();
        }
        return instance;
    }

    public List<PreinstallAdInfo> getPreinstallAdInfosByTagId(int count, String tagId) {
        return new ArrayList<>();
    }

    public void handleDislikeByTagId(PreinstallAdInfo info, String tagId) {
    }

    public void handleView(List<PreinstallAdInfo> infos) {
    }

    /** Returns whether the service handled the click; without the service it never does. */
    public boolean handleClick(PreinstallAdInfo info) {
        return false;
    }
}
