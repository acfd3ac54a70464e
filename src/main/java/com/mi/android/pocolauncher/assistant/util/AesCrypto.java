/*
 * Wraps javax.crypto AES and SHA-256 for string data, moving bytes in and out as Base64 text.
 * encrypt and decrypt are a pair: both turn the key string into 16 ASCII bytes with padKey and use
 * AES in CTR mode with the same fixed IV. Text encrypted by one therefore comes back through the
 * other when the same key is given. decryptAesCbc instead takes a caller-supplied IV and raw key
 * bytes, and lets crypto exceptions reach the caller. hashParams builds a hex SHA-256 digest of
 * two joined strings.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    private static final byte[] EMPTY_IV = new byte[16];

    /**
     * Null content or a null key returns null. Any crypto failure prints a stack trace and also
     * returns null, so callers cannot tell these cases apart.
     */
    public static String encrypt(String content, String encryptKey) {
        if (content == null) {
            return null;
        }
        if (encryptKey == null) {
            return null;
        }
        try {
            // padKey always yields 16 characters, so the key is 128 bits.
            Key key = new SecretKeySpec(padKey(encryptKey).getBytes("US-ASCII"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE. CTR without padding keeps the output as long as the
            // input: 5 input bytes give 5 cipher bytes, or 8 Base64 characters before the line
            // break that flag 0 (DEFAULT) adds.
            cipher.init(1, key, new IvParameterSpec(EMPTY_IV));
            return Base64.encodeToString(cipher.doFinal(content.getBytes()), 0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
            return null;
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e4) {
            e4.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e5) {
            e5.printStackTrace();
            return null;
        } catch (BadPaddingException e6) {
            e6.printStackTrace();
            return null;
        } catch (Exception e7) {
            e7.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike encrypt, null arguments throw IllegalArgumentException instead of returning null.
     * Failures during decryption still return null.
     */
    public static String decrypt(String encryptContent, String encryptKey) {
        if (encryptContent == null || encryptKey == null) {
            throw new IllegalArgumentException("params error.");
        }

        try {
            Key key = new SecretKeySpec(padKey(encryptKey).getBytes("US-ASCII"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE. The key and IV must match those used by encrypt, or
            // CTR yields wrong bytes without raising any error.
            cipher.init(2, key, new IvParameterSpec(EMPTY_IV));
            // Bytes are turned into text with the platform default charset, the same one encrypt
            // used to encode the plaintext.
            return new String(cipher.doFinal(Base64.decode(encryptContent, 0)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
            return null;
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e4) {
            e4.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e5) {
            e5.printStackTrace();
            return null;
        } catch (BadPaddingException e6) {
            e6.printStackTrace();
            return null;
        } catch (Exception e7) {
            e7.printStackTrace();
            return null;
        }
    }


    /**
     * Expects encryptKey and ivString to be non-null. Their default-charset bytes must be 16, 24
     * or 32 long for the key and exactly 16 for the IV, or init throws. doFinal strips the PKCS5
     * padding and may throw BadPaddingException on a wrong key or corrupt data.
     */
    public static String decryptAesCbc(String encryptContent, String encryptKey, String ivString) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (encryptContent == null || ivString == null) {
            throw new IllegalArgumentException("params error.");
        }
        Key key = new SecretKeySpec(encryptKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(2, key, new IvParameterSpec(ivString.getBytes()));
        return new String(cipher.doFinal(Base64.decode(encryptContent, 0)));
    }

    // Pads the key with '0' or truncates it to 16 characters.
    private static String padKey(String aesKey) {
        if (aesKey == null) {
            return null;
        }
        int len = aesKey.length();
        if (len == 16) {
            return aesKey;
        }
        if (len > 16) {
            return aesKey.substring(0, 16);
        }
        // Example: "abc" becomes "abc" followed by thirteen '0' characters, and a 20-character key
        // keeps its first 16.
        StringBuffer sKeySpec = new StringBuffer(aesKey);
        while (sKeySpec.length() < 16) {
            // append(0) adds the int's decimal text, the character '0', not a zero byte.
            sKeySpec.append(0);
        }
        return sKeySpec.toString();
    }


    /**
     * Example: str "a" and timestamp "1" are joined as "a1" and encoded with flag 2
     * (Base64.NO_WRAP, so no line breaks). The encoded text is then hashed to 64 lowercase hex
     * characters. A null str is appended as the text "null".
     */
    public static String hashParams(String str, String timestamp) {
        String tmp = new StringBuffer().append(str).append(timestamp).toString();
        return sha256Hex(new String(Base64.encode(tmp.getBytes(), 2)));
    }

    private static String sha256Hex(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(str.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            String sha256 = "";
            for (byte b : messageDigest) {
                // Masking with 255 turns the signed byte into 0..255, so negative bytes don't
                // print with a ffffff prefix. A value below 16, such as 0x0a, gives one digit and
                // gets a leading '0', which keeps every byte at two characters.
                String shaHex = Integer.toHexString(b & 255);
                if (shaHex.length() == 1) {
                    sha256 = sha256 + "0";
                }
                sha256 = sha256 + shaHex;
            }
            return sha256;
        } catch (NoSuchAlgorithmException e) {
            // Returns null if SHA-256 or UTF-8 is unavailable.
            return null;
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }

    }
}
