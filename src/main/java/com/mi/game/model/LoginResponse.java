/*
 * Gson model of a login reply: user info and game tokens, given as a map of string maps.
 */
package com.mi.game.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LoginResponse {

  @SerializedName("user_info")
  public UserInfo userInfo;

  @SerializedName("game_tokens")
  public Map<String, Map<String, String>> gameTokens;
}
