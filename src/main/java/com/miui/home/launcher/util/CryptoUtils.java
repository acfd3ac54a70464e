/*
 * Hashes strings to lowercase hex MD5, and encrypts or decrypts strings with AES in CBC mode with
 * PKCS5 padding, carrying the ciphertext as single-line Base64. The AES key is a fixed constant
 * string and the caller's key argument supplies the IV, so encrypt and decrypt must get the same
 * key argument for text to round-trip. Every failure the cipher can report is printed and turned
 * into "".
 */
package com.miui.home.launcher.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    // The callers (the hidden-apps pattern lock) handle a missing MD5 or UTF-8 themselves.
    public static String md5(String content) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        byte[] bytes = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 would print as ffffffff, but masked
            // it prints ff; single digits get a leading zero, so 0x0a becomes 0a and any digest
            // becomes 32 characters.
            String value = Integer.toHexString(b & 0xFF);
            if (value.length() == 1) {
                value = "0" + value;
            }
            stringBuilder.append(value);
        }
        return stringBuilder.toString();
    }

    public static String aesEncrypt(String key, String content) {
        byte[] aesKey = "AES_KEY_16_BYTES".getBytes();
        // The key argument's bytes become the IV; AES in CBC mode needs exactly 16, and any other
        // length makes init throw, which is caught and yields "".
        byte[] ivData = key.getBytes();
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(ivData));
            // Base64.DEFAULT wraps long output and ends with a newline; stripping CR and LF leaves
            // one line. The plaintext is encoded with the platform's default charset.
            String str = Base64.encodeToString(cipher.doFinal(content.getBytes()), Base64.DEFAULT).replaceAll("[\r\n]", "");
            return str;
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String aesDecrypt(String key, String content) {
        byte[] aesKey = "AES_KEY_16_BYTES".getBytes();
        byte[] ivData = key.getBytes();
        try {
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivData));
            // Malformed Base64 makes decode throw IllegalArgumentException, which is not among the
            // caught types and reaches the caller; a caught failure returns "", the same as
            // decrypting an empty plaintext.
            String strData = new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)));
            return strData;
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
