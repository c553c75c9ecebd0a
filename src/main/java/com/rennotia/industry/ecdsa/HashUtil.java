/*
 * Computes HMAC-SHA-256: the key fills a 64-byte block that lookup tables XOR with the inner and
 * outer pad bytes; the message is hashed after the inner block, then that digest after the outer
 * block.
 */
package com.rennotia.industry.ecdsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    static final int[] outerPad = new int[256];
    static final int[] innerPad = new int[256];

    static {
        for (int i=0; i < 256; i++) {
            outerPad[i] = i ^ 0x5C;
            innerPad[i] = i ^ 0x36;
        }
    }

    static byte[] substitute(byte[] input, int[] box) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            int in = input[i];
            // Java bytes are signed, so -1 is shifted to table index 255.
            if(in < 0)
                in += 256;
            output[i] = (byte) box[in];
        }
        return output;
    }

    public static byte[] hmac(byte[] key, byte[] message) throws NoSuchAlgorithmException {
        byte[] localKey = new byte[64];

        // key needs at least 32 bytes; only the first 32 are used and the other 32 stay zero.
        System.arraycopy(key, 0, localKey, 0, 32);

        MessageDigest hashOpad = MessageDigest.getInstance("sha-256");
        MessageDigest hashIpad = MessageDigest.getInstance("sha-256");

        hashOpad.update(substitute(localKey, outerPad));
        hashIpad.update(substitute(localKey, innerPad));

        hashIpad.update(message);
        hashOpad.update(hashIpad.digest());

        return hashOpad.digest();
    }
}
