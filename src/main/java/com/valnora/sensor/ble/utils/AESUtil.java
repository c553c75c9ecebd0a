package com.valnora.sensor.ble.utils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS7 of the sensorKit command frames. The key is the family's own, which nothing sets;
 * it is left blank (zeros). The IV is set per connection by the auth step.
 */
public final class AESUtil {

    private static AESUtil instance;

    public static byte[] ivBytes = new byte[16];

    private final byte[] aesKey = new byte[16];

    private AESUtil() {
    }

    public static AESUtil getInstance() {
        if (instance == null) {
            instance = new AESUtil();
        }
        return instance;
    }

    /**
     * @return the plaintext, or null when the content does not decrypt
     */
    public byte[] decrypt(byte[] content) {
        return doFinal(Cipher.DECRYPT_MODE, content);
    }

    /**
     * @return the ciphertext, or null on failure
     */
    public byte[] encrypt(byte[] content) {
        return doFinal(Cipher.ENCRYPT_MODE, content);
    }

    private byte[] doFinal(int mode, byte[] content) {
        try {
            // The provider instance, not the name: on Android "BC" names the platform's reduced
            // provider, which has no AES ciphers from API 28.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(ivBytes));
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
