package com.valnora.sensor.ble.utils;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES-EAX for encrypted advertising frames.
 */
public final class Aes {
    /**
     * Length in bits of the tag that follows the ciphertext.
     */
    private static final int MAC_SIZE_BITS = 32;

    private Aes() {
    }

    /**
     * Decrypts data (ciphertext followed by its 4-byte tag) with key and nonce.
     *
     * @return the plaintext, or null when the key is unusable or the tag does not verify
     */
    public static byte[] eaxDecrypt(byte[] key, byte[] data, byte[] nonce) {
        try {
            EAXBlockCipher cipher = new EAXBlockCipher(new AESEngine());
            cipher.init(false, new AEADParameters(new KeyParameter(key), MAC_SIZE_BITS, nonce));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            cipher.doFinal(out, len);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
