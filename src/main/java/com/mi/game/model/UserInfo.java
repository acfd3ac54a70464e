package com.mi.game.model;

import com.google.gson.annotations.SerializedName;

/**
 * The guest user returned by get_token: the biz token sent with later requests, the user id and
 * the token's expiry (seconds since the epoch).
 */
public class UserInfo {

  @SerializedName("biz_token")
  public String bizToken;

  @SerializedName("uid")
  public long userId;

  @SerializedName("expire_time")
  public long expireTime;
}
