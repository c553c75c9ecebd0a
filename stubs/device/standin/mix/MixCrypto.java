// Stand-in, not a real device (stubs/device, tests and the start command only): the HT and door sensors' encryption.
package standin.mix;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The sensor side of the password sensors' crypto: AES-CMAC with the family key (blank: 16 zero
 * bytes, the key the app holds for these sensors; nothing sets another), the pair swap that hides
 * the auth data, AES/CBC/PKCS7 of the v2 and door frames and the AES counter keystream of the v3
 * frames (key "3141592653589793").
 */
final class MixCrypto {

    static final byte[] FAMILY_KEY = new byte[16];
    static final byte[] V3_STREAM_KEY = "3141592653589793".getBytes(StandardCharsets.US_ASCII);

    private MixCrypto() {
    }

    /** AES-CMAC (16 bytes) of data under the family key. */
    static byte[] cmac(byte[] data) {
        CMac mac = new CMac(new AESEngine(), 128);
        mac.init(new KeyParameter(FAMILY_KEY));
        mac.update(data, 0, data.length);
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return out;
    }

    static boolean startsWith(byte[] mac, byte[] data, int from, int length) {
        for (int i = 0; i < length; i++) {
            if (mac[i] != data[from + i]) {
                return false;
            }
        }
        return true;
    }

    /** A copy with bytes i and n-1-i swapped for i = 0, 2, 4, ... below n/2 (its own inverse). */
    static byte[] swapPairs(byte[] data) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length / 2; i += 2) {
            byte b = out[i];
            out[i] = out[out.length - 1 - i];
            out[out.length - 1 - i] = b;
        }
        return out;
    }

    /** AES/CBC/PKCS7 under the family key; null when the data does not decrypt. */
    static byte[] aesCbc(int mode, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(FAMILY_KEY, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** One AES block under key. */
    static byte[] aesBlock(byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Little-endian, the low length bytes of value. */
    static byte[] le(int value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    static int le(byte[] data, int from, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[from + i] & 0xFF);
        }
        return value;
    }

    static int be(byte[] data, int from, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[from + i] & 0xFF);
        }
        return value;
    }

    /** A reading as a signed whole part and an unsigned 1/256 fraction: -1.5 gives {-2, 128}. */
    static byte[] reading(float value) {
        int whole = (int) Math.floor(value);
        int fraction = Math.round((value - whole) * 256);
        if (fraction == 256) {
            whole++;
            fraction = 0;
        }
        return new byte[]{(byte) whole, (byte) fraction};
    }

    /** "a.b.c" as 16 bits, big endian: 3 bits a, 6 bits b, 7 bits c. */
    static byte[] firmware16(String version) {
        String[] parts = version.split("\\.");
        int bits = (Integer.parseInt(parts[0]) << 13) | (Integer.parseInt(parts[1]) << 7) | Integer.parseInt(parts[2]);
        return new byte[]{(byte) (bits >> 8), (byte) bits};
    }

    /** "a.b.c" as three bytes. */
    static byte[] firmware3(String version) {
        String[] parts = version.split("\\.");
        return new byte[]{(byte) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1]), (byte) Integer.parseInt(parts[2])};
    }

    /** Flags AD, then the manufacturer AD (company 0x0639) holding body. */
    static byte[] record(byte[] body) {
        byte[] record = new byte[5 + 2 + body.length];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (1 + 2 + body.length);
        record[4] = (byte) 0xFF;
        record[5] = 0x39;
        record[6] = 0x06;
        System.arraycopy(body, 0, record, 7, body.length);
        return record;
    }
}
