/*
 * Static helpers used for request signing and response decoding: an MD5 hex digest, a random
 * 32-character sample from an alphabet, and AES/CBC decryption of Base64 text.
 */
package com.mi.android.newsflow.network;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils
{
    /**MD5
     * 返回一个MD5码
     *
     */
    public static String md5( String string )
    {
        // Null and empty input both give an empty string rather than the digest of empty input.
        if ( TextUtils.isEmpty( string ) )
        {
            return "";
        }
        try
        {
            MessageDigest md5 = MessageDigest.getInstance( "MD5" );
            byte[] bytes = md5.digest( string.getBytes() );
            StringBuilder result = new StringBuilder();
            for ( byte b : bytes )
            {
                // b & 0xff maps the signed byte to 0..255. A value of 10 yields "a", which is
                // padded to "0a", so the result is always 32 lowercase hex characters.
                String temp = Integer.toHexString( b & 0xff );
                if ( temp.length() == 1 )
                {
                    temp = "0" + temp;
                }
                result.append( temp );
            }
            return result.toString();

        }
        catch ( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
        }
        // This is reached only when MD5 is unavailable; the input then comes back unchanged
        // instead of as a digest.
        return string;
    }

    /**
     * 返回一个长度为32的字符串
     */
    public static String randomSample( String param )
    {
        if ( TextUtils.isEmpty( param ) )
        {
            return "";
        }
        final int SIZE = 32;
        char[] chars = param.toCharArray();
        StringBuilder result = new StringBuilder();
        for ( int i = 0; i < SIZE; ++i )
        {
            // Math.random() is below 1, so the index lies in [0, length). With a 16-character
            // alphabet, 0.5 picks index 8. Characters can repeat.
            int position = (int) Math.floor( Math.random() * param.length() );
            result.append( chars[position] );
        }
        return result.toString();
    }

    public static String aesDecrypt( String key, String base64String, String salt )
    {
        try
        {
            // The salt with "000" appended becomes the IV. AES/CBC requires a 16-byte IV, so the
            // salt text must encode to 13 bytes. The key must be 16, 24 or 32 bytes.
            salt +=  "000";
            byte[] enCodeFormat = key.getBytes();
            byte[] initParam = salt.getBytes();

            SecretKeySpec secretKey = new SecretKeySpec( enCodeFormat, "AES" );
            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            IvParameterSpec params = new IvParameterSpec( initParam );
            cipher.init( Cipher.DECRYPT_MODE, secretKey, params );

            byte[] encrypted = Base64.decode( base64String, Base64.DEFAULT );
            byte[] result = cipher.doFinal( encrypted );
            return new String( result );
        }
        catch ( Exception e )
        {
            // Any failure (a null argument, a bad key or IV length, malformed Base64, bad padding)
            // is printed, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
