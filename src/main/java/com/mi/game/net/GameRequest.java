package com.mi.game.net;

import android.text.TextUtils;

import com.mi.game.util.SdkGlobals;

import okhttp3.t;
import okhttp3.x;
import okhttp3.y;

public final class GameRequest {

  public String url;
  String body = "";

  public void send(ResponseCallback callback) {
    String method = "POST";
    x.a builder = new x.a();

    // a request with a body is sent as POST with signed headers
    if (!TextUtils.isEmpty(body)) {
      t mediaType = t.a("application/octet-stream");
      y requestBody = y.a(mediaType, body);
      builder
          .a(method, requestBody)
          .b("X-CF-Secret", RequestSigner.sign(body, ""))
          .b("X-CF-Appid", SdkGlobals.getAppId())
          .b("X-CF-Appkey", "")
          .b("", "" + System.currentTimeMillis() / 1000);
    }

    HttpHelper.sendRequest(builder.a(url).a(), callback);
  }
}
