/*
 * Mutable token record; every field except extra starts as an empty string.
 */
package com.mi.game.account.data;

public final class TokenInfo {

  public String userId = "";
  public String token = "";
  public String secret = "";
  public String name = "";
  public String extra;
}
