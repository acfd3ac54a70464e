/*
 * Creates requests pre-filled with the common parameters and sends them asynchronously through one
 * shared OkHttpClient, reporting results to a ResponseCallback. A reply is parsed twice: first
 * into RespEnvelope to read resp_common, then, when ret is 0, into the callback's own response
 * class. Failures use negative codes: -101 for no network, -104 for an empty or unparsable body,
 * -100 for other failures, while a nonzero ret is passed through as the code.
 */
package com.mi.game.net;

import android.accounts.NetworkErrorException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.mi.game.util.NetworkUtils2;
import com.mi.game.util.SdkGlobals;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpHelper {

  /**
   * One client is shared by all calls, so OkHttp reuses its connection pool and thread pool for
   * them.
   */
  private static OkHttpClient httpClient = new OkHttpClient.Builder().build();

  public static GameRequest newRequest() {
    GameRequest request = new GameRequest();
    request.body = CommonParams.buildParams();
    return request;
  }

  static void sendRequest(Request request, final ResponseCallback callback) {
    // When offline, the failure is reported right away on the caller's thread and no call is made.
    if (!NetworkUtils2.isNetworkAvailable(SdkGlobals.getContext())) {
      if (callback != null) {
        callback.onFailure(-101, new NetworkErrorException("No network."));
      }
      return;
    }

    // Only the URL is rewritten through ServerAddress; the method, headers and body are kept.
    Call response = httpClient.newCall(
        request.newBuilder().url(ServerAddress.rewrite(request.url().toString())).build());
    // OkHttp calls these methods on its own background thread, so a callback that touches UI must
    // switch to the main thread itself.
    response.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (callback != null) {
          callback.onFailure(-100,
              new RuntimeException("Response was failure and IOException was null."));
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (response != null && response.isSuccessful()) {
          String responseString = "";

          if (response.body() != null) {
            // A body can be read only once; this string is used for both parses below.
            responseString = response.body().string();
          }

          if (responseString.isEmpty()) {
            if (callback != null) {
              callback
                  .onFailure(-104, new RuntimeException("Response's body was empty."));
            }
            return;
          }

          if (callback != null) {
            try {
              Gson gson = new Gson();
              RespEnvelope respEnvelope = gson
                  .fromJson(responseString, RespEnvelope.class);
              RespCommon respCommon = respEnvelope.respCommon;
              if (respCommon == null) {
                callback.onFailure(-100,
                    new IllegalStateException("response without RespCommon"));
                return;
              }

              // For example, {"resp_common":{"ret":0}} leads to onSuccess with a second parse into
              // responseClass, while {"resp_common":{"ret":5,"msg":"x"}} gives onFailure(5,
              // Exception("x")).
              if (respCommon.ret == 0) {
                callback.onSuccess(gson.fromJson(responseString, callback.responseClass));
                return;
              }
              callback.onFailure(respCommon.ret, new Exception(respCommon.msg));
            } catch (Exception e) {
              // Gson reports malformed JSON as JsonParseException, which maps to -104; every other
              // exception, including one thrown inside onSuccess, maps to -100.
              if (e instanceof JsonParseException) {
                callback.onFailure(-104, e);
              } else {
                callback.onFailure(-100, e);
              }
            }
          }
        } else {
          if (callback != null) {
            callback.onFailure(-100, new RuntimeException("Response was failure."));
          }
        }
      }
    });
  }
}
