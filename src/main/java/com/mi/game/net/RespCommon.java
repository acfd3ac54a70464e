/*
 * Gson model of the resp_common block; HttpHelper treats a ret of 0 as success and uses msg as the
 * failure message.
 */
package com.mi.game.net;

import com.google.gson.annotations.SerializedName;

public final class RespCommon {

  @SerializedName("ret")
  int ret;

  @SerializedName("msg")
  String msg;

  @SerializedName("retry_ms")
  private String retryMs;

  @SerializedName("echo_token")
  private String echoToken;

  @SerializedName("request_id")
  private String requestId;
}
