package com.melrelix.radar.ecdsa;

import com.melrelix.radar.utils.RadarSensorUtil;

public final class NumberUtil {
    private NumberUtil() {
    }

    /**
     * Each pair of hex digits, in either case, becomes one byte: "0aff" -> {0x0A, (byte)0xFF}.
     */
    public static byte[] hexStrToBytes(String hex) {
        return RadarSensorUtil.hexStringToBytes(hex);
    }
}
