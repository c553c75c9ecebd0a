/*
 * Encrypts payloads in place with AES in counter mode. initCipher builds the cipher and a 16-byte
 * counter block, and each encrypt call XORs the buffer with encrypted counter blocks. The counter
 * is static and keeps running across calls until initCipher resets it, so payloads must be
 * encrypted in the order the receiver expects.
 */
package com.melrelix.radar.utils;

import com.melrelix.radar.manager.ConnContext;
import com.rennotia.industry.utils.ByteUtil;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    private static SecretKeySpec keySpec;
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    /**
     * Counts the blocks used since the last initCipher, and is kept low-order first in the first
     * four bytes of counterBlock.
     */
    private static volatile int counter = 0;
    private static byte[] counterBlock = new byte[16]; // 16-byte block where the first four bytes are the counter

    private static byte[] cbcKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    private CipherUtil() {

    }

    public static synchronized void encrypt(byte[] buffer) {
        try {
            int bufferLength = buffer.length;
            int inserted = 0;

            // Makes one pass per 16-byte block. A 20-byte buffer XORs bytes 0-15 with the first
            // keystream block and bytes 16-19 with the first four bytes of the next, leaving the
            // counter two higher.
            while (bufferLength > 0) {
                byte[] encryptCounter = encryptCipher.doFinal(counterBlock);//encrypt counter with AES/ECB/NoPadding

                int count = Math.min(bufferLength, counterBlock.length);//XOR
                int offset = counterBlock.length * inserted;
                for (int i = 0; i < count; i++) {
                    buffer[i + offset] ^= encryptCounter[i];
                }

                counter++;

                byte[] revCounter = ByteUtil.toLengthByteArray(counter, 4);
                ByteUtil.reverse(revCounter);//low-order in front
                System.arraycopy(revCounter, 0, counterBlock, 0, revCounter.length);

                bufferLength = bufferLength - counterBlock.length;
                inserted++;
            }

        } catch (Exception e) {
            // A failure is only printed. Without a cipher from initCipher, the first doFinal
            // throws and the buffer stays unchanged.
            e.printStackTrace();
        }
    }


    public static synchronized void initCipher() {
        try {
            counter = 0;

            byte[] sensor8 = new byte[4];
            System.arraycopy(ConnContext.rngData, 0, sensor8, 0, 4);

            byte[] cmac8 = RadarSensorEncryptUtil.performCMAC8(sensor8);
            // Bytes 4 to 15 take the first 12 bytes of the CMAC over the first four bytes of
            // rngData. Bytes 0 to 3 restart the counter at zero.
            System.arraycopy(cmac8, 0, counterBlock, 4, 12);
            Arrays.fill(counterBlock, 0, 4, (byte) 0);

            keySpec = new SecretKeySpec(cbcKey, "AES");
            encryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
            decryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            keySpec = null;
            encryptCipher = null;
            decryptCipher = null;
        }

    }

    /**
     * The key is only read by initCipher, so a key set here takes effect at the next initCipher.
     */
    public static void setCbcKey(byte[] cbcKey) {
        CipherUtil.cbcKey = new byte[cbcKey.length];
        System.arraycopy(cbcKey, 0, CipherUtil.cbcKey, 0, CipherUtil.cbcKey.length);
    }
}
