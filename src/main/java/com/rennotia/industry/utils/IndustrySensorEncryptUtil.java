/*
 * Computes an AES-CMAC tag with Bouncy Castle, under a key held in a static field that setCbcKey
 * replaces with a copy.
 */
package com.rennotia.industry.utils;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class IndustrySensorEncryptUtil {

    private IndustrySensorEncryptUtil() {

    }


    /**
     * Returns the full 16-byte tag. A new Mac is built on each call, so the key is the only shared
     * state. The key must be 16, 24 or 32 bytes, or init throws.
     */
    public static byte[] performCMAC8(byte[] data) {
        Mac m_cmac = new CMac(new AESEngine(), 128); // use CMAC 128
        m_cmac.init(new KeyParameter(cbcKey));

        byte[] result = new byte[16]; // buffer to be used to store the result
        m_cmac.update(data, 0, data.length);
        m_cmac.doFinal(result, 0);

        return result;
    }

    private static byte[] cbcKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    public static void setCbcKey(byte[] cbcKey) {
        IndustrySensorEncryptUtil.cbcKey = new byte[cbcKey.length];
        System.arraycopy(cbcKey, 0, IndustrySensorEncryptUtil.cbcKey, 0, IndustrySensorEncryptUtil.cbcKey.length);
    }

}
