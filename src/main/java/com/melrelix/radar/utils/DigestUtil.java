package com.melrelix.radar.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
    private DigestUtil() {
    }

    /**
     * SHA-256 of the whole stream as 64 lowercase hex digits. The stream is read to its end but not
     * closed.
     */
    public static String digestHex(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return RadarSensorUtil.bytesToHexString(digest.digest()).toLowerCase();
    }
}
