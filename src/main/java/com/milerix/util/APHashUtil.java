package com.milerix.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes (fingerprints of cached answers).
 */
public class APHashUtil {

    /**
     * The MD5 of the bytes as 32 lowercase hex characters.
     */
    public static String encryptToMd5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MD5 of the text's bytes in the platform charset.
     */
    public static String encryptToMd5(String data) {
        return encryptToMd5(data.getBytes(Charset.defaultCharset()));
    }
}
