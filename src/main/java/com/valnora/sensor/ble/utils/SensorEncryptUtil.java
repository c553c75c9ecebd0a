package com.valnora.sensor.ble.utils;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES-CMAC of the password sensors (sensorKit and blev3): auth data, command frames and the v3
 * advertisement check. Its key is the family's own, which nothing sets; it is left blank (zeros),
 * and it is not the key the industry and radar families set from the user's input.
 */
public final class SensorEncryptUtil {

    private static final byte[] cbcKey = new byte[16];

    private SensorEncryptUtil() {
    }

    /**
     * The full 16-byte CMAC; callers use the first 8 or 2 bytes.
     */
    public static byte[] performCMAC8(byte[] data) {
        Mac cmac = new CMac(new AESEngine(), 128);
        cmac.init(new KeyParameter(cbcKey));
        byte[] result = new byte[16];
        cmac.update(data, 0, data.length);
        cmac.doFinal(result, 0);
        return result;
    }
}
