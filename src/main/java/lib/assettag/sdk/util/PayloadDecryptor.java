package lib.assettag.sdk.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the payload of an asset-tag frame whose encryption flag (bit 7 of record byte 9) is
 * set.
 * <p>
 * Scheme: AES-128 in CTR mode ("AES/CTR/NoPadding"), no padding and no authentication tag, so the
 * output is as long as the input.
 * <ul>
 * <li>Key: the 16 bytes KeyUtil.parseKey makes of the 32 hex chars the user entered.</li>
 * <li>Initial counter block (16 bytes): the 6 bytes AssetTagFrame.getAddress() returns (record
 * bytes 27–30, the packet counter, then record bytes 25–26) followed by ten 0x00 bytes. Further
 * blocks increment the whole block as a big-endian number; the 11-byte payload needs only the
 * first one.</li>
 * <li>Ciphertext: record bytes 13–23 (AssetTagFrame.getPayload()).</li>
 * </ul>
 * A tag encrypts the same way (CTR encryption and decryption are the same operation): it XORs the
 * plaintext payload with AES-128-ECB(key, counter block). Plaintext layout as the scan list reads
 * it: bytes 0–5 MAC (the list reverses them twice, through MacUtil.normalize and KeyUtil.invert,
 * so they are shown in the order sent), 6–7 battery voltage in mV, big-endian, 8–9 temperature
 * (signed whole degrees, then an unsigned fraction in 1/256 steps), 10 not read.
 */
public final class PayloadDecryptor {

    private PayloadDecryptor() {
    }

    /**
     * Returns a new array with the decrypted payload; the input arrays are not changed.
     *
     * @param key     16-byte AES key
     * @param nonce   the 6 bytes of AssetTagFrame.getAddress()
     * @param payload the encrypted payload bytes
     */
    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] payload) {
        byte[] counterBlock = new byte[16];
        System.arraycopy(nonce, 0, counterBlock, 0, nonce.length);
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counterBlock));
            return cipher.doFinal(payload);
        } catch (GeneralSecurityException e) {
            // Only a key that is not 16, 24 or 32 bytes long gets here.
            throw new IllegalArgumentException(e);
        }
    }
}
