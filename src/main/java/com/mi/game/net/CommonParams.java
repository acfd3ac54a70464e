/*
 * Builds the JSON body that HttpHelper.newRequest gives each new request: a channel_id array plus
 * a common object holding uid, token and app_id taken from SdkGlobals.
 */
package com.mi.game.net;

import android.util.Log;

import com.mi.game.util.SdkGlobals;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommonParams {

  public static String buildParams() {
    JSONObject jsonObject = new JSONObject();
    try {
      JSONArray channelIds = new JSONArray();
      channelIds.put("");

      jsonObject.put("channel_id", channelIds);

      JSONObject commonParam = new JSONObject();
      commonParam.put("uid", String.valueOf(SdkGlobals.getUserId()));
      commonParam.put("token", SdkGlobals.getBizToken());
      commonParam.put("app_id", SdkGlobals.getAppId());
      jsonObject.put("common", commonParam);
    } catch (Exception e) {
      Log.e("game", "build params error", e);
    }
    return jsonObject.toString();
  }
}
