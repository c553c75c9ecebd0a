package lib.assettag.sdk.util;

import com.melrelix.radar.utils.RadarSensorUtil;

/**
 * Byte handling for the asset-tag decryption key.
 */
public final class KeyUtil {

    private KeyUtil() {
    }

    /**
     * Decodes the hex key the user entered, two digits per byte: 32 hex chars give the 16-byte
     * AES-128 key PayloadDecryptor takes. "000102…0F" gives {0x00, 0x01, 0x02, …, 0x0F}.
     */
    public static byte[] parseKey(String hexKey) {
        return RadarSensorUtil.hexStringToBytes(hexKey);
    }

    /**
     * Reverses the byte order in place: {1, 2, 3} becomes {3, 2, 1}.
     */
    public static void invert(byte[] bytes) {
        RadarSensorUtil.reverse(bytes);
    }
}
