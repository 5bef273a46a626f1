/*
 * Static helpers, marked as called from native code, return MD5 or SHA-1 digests as lowercase hex
 * and encode or decode Base64 with the DEFAULT flag. Each returns null for null input, and the
 * digest helpers also return null when the algorithm is unavailable.
 */
package com.sysato.game.sdk.utils;

import android.util.Base64;

import com.bravovio.annotations.CalledByNative;
import com.bravovio.util.Base64Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {
    private static final char[] HEX_CHARS = new char[]{ '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Each byte becomes its high nibble then its low nibble, so 0xAB gives "ab" and the output is
     * twice the input length: 32 characters for MD5 and 40 for SHA-1.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder returnValue = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            returnValue.append(HEX_CHARS[(bytes[i] & 240) >>> 4]);
            returnValue.append(HEX_CHARS[bytes[i] & 15]);
        }

        return returnValue.toString();
    }

    @CalledByNative
    public static String md5(String message) {
        String md5 = null;
        if (message != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII text hashes according
                // to that charset.
                byte[] bytes = message.getBytes();
                digest.update(bytes, 0, bytes.length);
                bytes = digest.digest();
                md5 = MessageDigestUtils.toHexString(bytes);
            }
            catch (NoSuchAlgorithmException e) {

            }
        }
        return md5;
    }

    @CalledByNative
    public static String sha1(String message) {
        String sha1 = null;
        if (message != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] bytes = message.getBytes();
                digest.update(bytes, 0, bytes.length);
                bytes = digest.digest();
                sha1 = MessageDigestUtils.toHexString(bytes);
            }
            catch (NoSuchAlgorithmException e) {

            }
        }
        return sha1;
    }

    @CalledByNative
    public static String base64Encoder(byte[] bytes) {
        String s = null;
        if (bytes != null) {
            s = Base64Utils.encodeToString(bytes, Base64.DEFAULT);
        }
        return s;
    }

    @CalledByNative
    public static byte[] base64Decoder(String s) {
        byte[] bytes = null;
        if (s != null) {
            bytes = Base64Utils.decode(s, Base64.DEFAULT);
        }
        return bytes;
    }
}
