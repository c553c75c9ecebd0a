package com.melrelix.radar.ecdsa;

import com.melrelix.radar.utils.RadarSensorUtil;

public final class HexUtil {
    private HexUtil() {
    }

    /**
     * Lowercase, two digits per byte, no separator.
     */
    public static String encodeHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0x0F, 16));
            hex.append(Character.forDigit(b & 0x0F, 16));
        }
        return hex.toString();
    }

    /**
     * Each pair of hex digits, in either case, becomes one byte.
     */
    public static byte[] decode(String hex) {
        return RadarSensorUtil.hexStringToBytes(hex);
    }
}
