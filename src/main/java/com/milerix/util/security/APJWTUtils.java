/*
 * Builds a request token from a fixed header and the caller's payload. Each is UTF-8 encoded,
 * turned into unpadded URL-safe Base64, and the two are joined by a dot. The result is signed with
 * HMAC-SHA256, keyed by the secret of the given AESCrypt.
 */
package com.milerix.util.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed token of a request (header X-AP-Authorization): base64url(header) "." base64url(payload)
 * "." base64url(HMAC-SHA256(app secret, header "." payload)), base64url without padding, header
 * {"alg":"HS256","typ":"JWT"}.
 */
public class APJWTUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";
    /**
     * URL_SAFE puts - and _ in place of + and /, and NO_WRAP keeps each part on one line.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final AESCrypt aes;

    public APJWTUtils(AESCrypt aes) {
        this.aes = aes;
    }

    public String encodeJWT(String payload) {
        String signed = Base64.encodeToString(HEADER.getBytes(UTF8), FLAGS) + "."
                + Base64.encodeToString(payload.getBytes(UTF8), FLAGS);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the secret's UTF-8 bytes as they stand, not their SHA-256 digest.
            mac.init(new SecretKeySpec(aes.getSecret().getBytes(UTF8), "HmacSHA256"));
            return signed + "." + Base64.encodeToString(mac.doFinal(signed.getBytes(UTF8)), FLAGS);
        } catch (Exception e) {
            // Any crypto failure surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
