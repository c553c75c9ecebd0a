package lib.assettag.sdk.util;

import com.melrelix.radar.utils.RadarSensorUtil;

/**
 * Decoding of the six MAC bytes carried in the asset-tag payload.
 */
public final class MacUtil {

    private MacUtil() {
    }

    /**
     * Swaps the address between least- and most-significant-byte-first order, in place: the
     * bytes are reversed, so {0x66, 0x55, 0x44, 0x33, 0x22, 0x11} becomes {0x11, …, 0x66}.
     */
    public static void normalize(byte[] mac) {
        RadarSensorUtil.reverse(mac);
    }

    /**
     * Upper-case hex, two digits per byte, with the separator between bytes only:
     * format({0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, ":") gives "11:22:33:44:55:66".
     */
    public static String format(byte[] mac, String separator) {
        return RadarSensorUtil.bytesToHexString(mac, separator);
    }
}
