/*
 * Only resp_common is mapped; Gson skips every other field of the reply.
 */
package com.mi.game.net;

import com.google.gson.annotations.SerializedName;

public class RespEnvelope {

  @SerializedName("resp_common")
  RespCommon respCommon;
}
