package com.miui.msa.internal.adjump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Where an ad click goes. A web landing page with jump control is resolved behind
 * FakeGooglePlayActivity; anything else (a store or deep link, or an ad without jump control) is
 * opened at once, in the callee app when one is named and installed.
 */
public class AdJumpHandlerUtils {
    private static final String TAG = "AdJumpHandlerUtils";

    public static boolean handleJumpAction(Context context, AdInfoBean adInfoBean, JSONObject jumpControl) {
        if (context == null || adInfoBean == null || TextUtils.isEmpty(adInfoBean.getLandingPageUrl())) {
            MLog.e(TAG, "handleJumpAction: nothing to open");
            return false;
        }
        String url = adInfoBean.getLandingPageUrl();
        JumpControlInfo controlInfo = JumpControlInfo.parse(jumpControl);
        if (controlInfo != null && url.startsWith("http")
                && FakeGooglePlayActivity.start(context, adInfoBean, jumpControl)) {
            return true;
        }
        return handleWithCallee(context, url, controlInfo != null ? controlInfo.getCallee() : null);
    }

    /**
     * Opens the URL in the callee app, or in whatever app handles it when the callee is empty, not
     * installed or refuses the URL. Returns false when nothing could open it.
     */
    public static boolean handleWithCallee(Context context, String url, String callee) {
        if (context == null || TextUtils.isEmpty(url)) {
            MLog.e(TAG, "handleWithCallee: url is empty");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(callee) && isInstalled(context, callee)) {
            intent.setPackage(callee);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                MLog.e(TAG, "open with callee " + callee, e);
            }
            intent.setPackage(null);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "open url", e);
            return false;
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
