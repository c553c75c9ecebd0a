package com.melrelix.radar.utils;

/**
 * Byte and bit-string helpers for scan records and protocol headers. Bit strings are most
 * significant bit first.
 */
public final class Tools {
    private Tools() {
    }

    /**
     * Uppercase, two digits per byte, no separator.
     */
    public static String bytesToHexString(byte... bytes) {
        return RadarSensorUtil.bytesToHexString(bytes);
    }

    /**
     * Uppercase, with the separator between bytes: {0x0A, 0x0B} and ":" give "0A:0B".
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        return RadarSensorUtil.bytesToHexString(bytes, separator);
    }

    /**
     * "0AFF" -> {0x0A, (byte)0xFF}.
     */
    public static byte[] hexStringToByte(String hexString) {
        return RadarSensorUtil.hexStringToBytes(hexString);
    }

    /**
     * 0x05 -> "00000101".
     */
    public static String byteToBit(byte b) {
        return RadarSensorUtil.byteToBit(b);
    }

    /**
     * The bit strings of all bytes joined in order, 8 characters per byte.
     */
    public static String byteArrayToBit(byte[] bytes) {
        StringBuilder bits = new StringBuilder(bytes.length * 8);
        for (byte b : bytes) {
            bits.append(byteToBit(b));
        }
        return bits.toString();
    }

    /**
     * An 8-character bit string to its byte: "10000000" -> (byte)0x80.
     */
    public static byte bitToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }

    /**
     * Left-pads a bit string with zeros to 8 characters, so "1" gives "00000001"; the value read
     * in base 2 is unchanged.
     */
    public static String bitFormat(String bits) {
        StringBuilder formatted = new StringBuilder(bits);
        while (formatted.length() < 8) {
            formatted.insert(0, '0');
        }
        return formatted.toString();
    }

    /**
     * Reverses the array in place.
     */
    public static void reverse(byte[] bytes) {
        RadarSensorUtil.reverse(bytes);
    }
}
