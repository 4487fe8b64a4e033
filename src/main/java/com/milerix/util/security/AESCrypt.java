package com.milerix.util.security;

import android.util.Base64;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.APLocalConfiguration;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding of one request: the form body goes out encrypted with the key
 * SHA-256(app secret) under this object's random IV (sent Base64 in the header X-AP-Secret); the
 * answer comes back encrypted with SHA-256(random key) when a random key was made (constructor
 * without configuration), else with SHA-256(app secret), under the IV of the answer's X-AP-Secret.
 * Ciphertexts are Base64 (no line breaks).
 */
public class AESCrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String secret;
    private final String randomKey;
    private final byte[] iv = new byte[16];

    /**
     * With a random key of 32 hex characters (sent in the JWT as secure_key) for the answer.
     */
    public AESCrypt() throws GeneralSecurityException {
        this(MileRixModuleManagerBase.getLocalConfiguration().getAppSecret(), randomHex(16));
    }

    /**
     * With the application's secret for both ways (no random key).
     */
    public AESCrypt(APLocalConfiguration configuration) throws GeneralSecurityException {
        this(configuration.getAppSecret(), "");
    }

    private AESCrypt(String secret, String randomKey) throws GeneralSecurityException {
        this.secret = secret;
        this.randomKey = randomKey;
        RANDOM.nextBytes(iv);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The secret the JWT is signed with. */
    String getSecret() {
        return secret;
    }

    /** The random key, or "" when the application's secret is used. */
    public String getRandomKey() {
        return randomKey;
    }

    /** This object's IV, Base64. */
    public String getIV() {
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    /** The key of answers encrypted with the random key. */
    public byte[] getKeyDecrypt() {
        return sha256(randomKey);
    }

    /** The key of answers encrypted with the application's secret. */
    public byte[] getKeyDecrypt(APLocalConfiguration configuration) {
        return sha256(configuration.getAppSecret());
    }

    public String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(secret), "AES"), new IvParameterSpec(iv));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public String decrypt(String data, byte[] key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF8);
    }
}
