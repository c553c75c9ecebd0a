/*
 * Encrypts and decrypts whole byte arrays with AES in CBC mode with PKCS7 padding, through the
 * Bouncy Castle provider. Each encrypt or decrypt call first rebuilds the key and cipher through
 * init from the stored key bytes, which setAesIvKey replaces with a copy. It then sets up the
 * cipher with the shared ivBytes. Failures are printed and come back as a null result.
 */
package com.rennotia.industry.utils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESUtil {

    private static AESUtil instance;

    private AESUtil() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static AESUtil getInstance() {
        if (instance == null) {
            instance = new AESUtil();
        }
        return instance;
    }

    /**
     * Both modes use this one public static IV, so data only decrypts with the IV it was encrypted
     * under, and any change to this array affects both directions.
     */
    public static byte[] ivBytes = {0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x5b, 0x5c,
            0x5d, 0x5e, 0x5f};

    private Key key;
    private Cipher cipher;
    private byte[] aesIvKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00};

    /*
    解密
     */
    public byte[] decrypt(byte[] content) {
        // The key and cipher are rebuilt on every call, so a key passed to setAesIvKey since the
        // last call takes effect here.
        init(aesIvKey);
        System.out.println("IV：" + new String(AESUtil.ivBytes));
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the cipher throws, for example on bad padding or a wrong input length when
        // decrypting, so callers must check for null.
        return null;
    }

    /**
     * 加密
     */
    public byte[] encrypt(byte[] content) {
        init(aesIvKey);
        System.out.println("IV：" + new String(AESUtil.ivBytes));
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pads the key with zero bytes up to the next multiple of 16. For example, a 20-byte key
     * becomes 16 * (1 + 1) = 32 bytes, and a 16-byte key is kept as it is. AES takes only 16, 24
     * or 32 bytes, so a longer result fails later in cipher.init and gives a null result.
     */
    public void init(byte[] keyBytes) {
        int keyLength = keyBytes.length;

        if (keyLength % 16 != 0) {
            byte[] newKeyBytes = new byte[16 * (keyLength / 16 + ((keyLength % 16) == 0 ? 0 : 1))];
            Arrays.fill(newKeyBytes, (byte) 0);
            System.arraycopy(keyBytes, 0, newKeyBytes, 0, keyBytes.length);
            keyBytes = newKeyBytes;
        }
        // Security.addProvider returns -1 and adds nothing when a provider of the same name is
        // already installed, so repeated calls do not stack providers.
        Security.addProvider(new BouncyCastleProvider());
        key = new SecretKeySpec(keyBytes, "AES");
        try {
            // The provider instance, not the name: on Android "BC" names the platform's reduced
            // provider, which has no AES ciphers from API 28.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the array, so later changes to the caller's array do not alter the key.
     */
    public void setAesIvKey(byte[] aesIvKey) {
        this.aesIvKey = new byte[aesIvKey.length];
        System.arraycopy(aesIvKey, 0, this.aesIvKey, 0, this.aesIvKey.length);
    }
}
