/*
 * Turns a URL and an optional body into an OkHttp request and passes it to HttpHelper.sendRequest,
 * which decides whether it is sent.
 */
package com.mi.game.net;

import android.text.TextUtils;

import com.mi.game.util.SdkGlobals;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class GameRequest {

  public String url;
  /**
   * Filled by HttpHelper.newRequest; a GameRequest created any other way keeps this empty body.
   */
  String body = "";

  public void send(ResponseCallback callback) {
    String method = "POST";
    Request.Builder builder = new Request.Builder();

    // a request with a body is sent as POST with signed headers
    if (!TextUtils.isEmpty(body)) {
      MediaType mediaType = MediaType.parse("application/octet-stream");
      RequestBody requestBody = RequestBody.create(mediaType, body);
      builder
          .method(method, requestBody)
          .addHeader("X-CF-Secret", RequestSigner.sign(body, ""))
          .addHeader("X-CF-Appid", SdkGlobals.getAppId())
          .addHeader("X-CF-Appkey", "")
          .addHeader("", "" + System.currentTimeMillis() / 1000);
    }

    // With an empty body no method is set, so the builder's default GET is used.
    HttpHelper.sendRequest(builder.url(url).build(), callback);
  }
}
