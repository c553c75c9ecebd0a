// Stand-in, not a real device (stubs/device, tests and the start command only): the key handshake and cipher stream the radar and industrial stand-ins share.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Stand-in (not a real device): the part the radar and the new-protocol industrial sensor share,
 * the CMAC handshake with the 16-character key it was given and the AES counter stream both
 * directions use afterwards.
 */
public abstract class KeyedSensor extends StandInSensor {
    protected final byte[] key;
    protected boolean authenticated;
    protected Cipher cipher;
    private final byte[] counterBlock = new byte[16];
    private int counter;

    protected KeyedSensor(String mac, String name, int rssi, String key) {
        super(mac, name, rssi);
        this.key = key.getBytes(StandardCharsets.ISO_8859_1);
    }

    protected void authenticate(byte[] value) {
        if (value.length != 16) {
            return;
        }
        byte[] plain = moveChar(value.clone());
        byte[] random = Arrays.copyOfRange(plain, 0, 8);
        authenticated = Arrays.equals(Arrays.copyOf(cmac(random), 8), Arrays.copyOfRange(plain, 8, 16));
        byte[] own = new byte[8];
        new SecureRandom().nextBytes(own);
        byte[] answer = new byte[16];
        System.arraycopy(own, 0, answer, 0, 8);
        System.arraycopy(cmac(own), 0, answer, 8, 8);
        if (authenticated) {
            startCipher(Arrays.copyOf(random, 4));
        }
        notify(moveChar(answer));
    }

    protected byte[] cmac(byte[] input) {
        CMac mac = new CMac(new AESEngine(), 128);
        mac.init(new KeyParameter(key));
        mac.update(input, 0, input.length);
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return out;
    }

    private void startCipher(byte[] seed) {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        counter = 0;
        Arrays.fill(counterBlock, (byte) 0);
        System.arraycopy(cmac(seed), 0, counterBlock, 4, 12);
    }

    /** AES counter stream shared by both directions: one counter step per 16 bytes. */
    protected void crypt(byte[] buffer) {
        try {
            for (int offset = 0; offset < buffer.length; offset += 16) {
                byte[] stream = cipher.doFinal(counterBlock);
                for (int i = offset; i < Math.min(buffer.length, offset + 16); i++) {
                    buffer[i] ^= stream[i - offset];
                }
                counter++;
                for (int i = 0; i < 4; i++) {
                    counterBlock[i] = (byte) (counter >> (8 * i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static byte[] moveChar(byte[] b) {
        for (int i = 0; i < b.length / 2; i += 2) {
            byte t = b[i];
            b[i] = b[b.length - 1 - i];
            b[b.length - 1 - i] = t;
        }
        return b;
    }

    protected static int littleEndian(byte[] b, int offset, int length) {
        int value = 0;
        for (int i = offset + length - 1; i >= offset; i--) {
            value = value << 8 | (b[i] & 0xFF);
        }
        return value;
    }
}
