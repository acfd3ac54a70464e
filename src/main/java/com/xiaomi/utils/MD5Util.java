/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex, or "" on
 * any failure, including a null text.
 */
package com.xiaomi.utils;

import com.miui.zeus.logger.Log2;

import java.security.MessageDigest;

public class MD5Util {

  private static final String TAG = "MD5Util";

  public static String md5(String text) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byte[] bytes = text.getBytes("UTF-8");
      messageDigest.update(bytes);
      bytes = messageDigest.digest();
      if (bytes == null || bytes.length <= 0)
        return "";
      StringBuilder stringBuilder = new StringBuilder();
      int length = bytes.length;
      for (int i = 0; i < length; i++) {
        Byte value = bytes[i];
        // "%02x" writes each byte as two zero-padded hex digits and treats negative bytes as
        // unsigned, so the 16-byte digest becomes 32 characters.
        stringBuilder.append(String.format("%02x", new Object[]{value}));
      }
      return stringBuilder.toString();
    } catch (Exception exception) {
      Log2.logException(TAG, "stackerror:", exception);
    }
    return "";
  }

}
