/*
 * MD5 digest of a byte array as 32 lowercase hex characters; null for null or empty input or when
 * MD5 is unavailable.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	public static String md5Hex(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		digest.update(bytes, 0, bytes.length);
		byte[] digestBytes = digest.digest();
		StringBuilder sb = new StringBuilder();
		for (int out : digestBytes) {
			// Bytes widen with their sign, so -1 masks to 255 and prints as ff; values below 16
			// get a leading 0, e.g. 10 gives 0a.
			out &= 0xff;
			sb.append((out < 16 ? "0" : "") + Integer.toHexString(out).toLowerCase());
		}
		return sb.toString();
	}
}
