// Stand-in, not a real device (stubs/device, tests and the start command only): a paper asset tag (MTB02).
package standin.assettag;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInSensor;

/**
 * A paper asset tag (MTB02): it only advertises, one 31-byte record per advertisement, its counter
 * one up each time. With a key set it encrypts its payload (MAC, voltage, temperature) and sets the
 * encryption flag.
 * <p>
 * Record: 0-2 flags AD; 3-4 manufacturer AD (length 27, type 0xFF); 5-6 company 0x0639 (little
 * endian); 7 sensor type 0xCA; 8 frame type 0x1B; 9 bit 7 encrypted; 10-11 product 0x0007;
 * 12 CTE (bit 7 flag, bits 6-2 CTE time, bits 1-0 zero); 13-23 payload; 24 measured power (dBm,
 * signed); 25-26 a 16-bit word; 27-30 counter, big endian.
 * Payload: 0-5 the tag's MAC, 6-7 voltage in mV (big endian), 8 whole degrees (signed, rounded
 * down), 9 the fraction in 1/256 steps, 10 zero. Encrypted: XOR with AES-128-ECB(key, counter
 * block), the counter block being record bytes 27-30, 25-26 and ten 0x00 bytes.
 */
public class StandInAssetTag extends StandInSensor {

    private byte[] key;
    private int counter = 100;
    private int milliVolts = 3000;
    private float temperature = 25.5f;
    private int measuredPower = -59;
    private boolean cte;
    private int cteTime;
    private int word = 0x1234;

    /** name null: the tag advertises no name. */
    public StandInAssetTag(String mac, String name, int rssi) {
        super(mac, name, rssi);
    }

    /** The 16-byte AES key (null: not encrypted). */
    public StandInAssetTag setKey(byte[] key) {
        this.key = key == null ? null : key.clone();
        return this;
    }

    public StandInAssetTag setMilliVolts(int milliVolts) {
        this.milliVolts = milliVolts;
        return this;
    }

    public StandInAssetTag setTemperature(float temperature) {
        this.temperature = temperature;
        return this;
    }

    public StandInAssetTag setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
        return this;
    }

    public StandInAssetTag setCte(boolean cte, int cteTime) {
        this.cte = cte;
        this.cteTime = cteTime;
        return this;
    }

    public StandInAssetTag setCounter(int counter) {
        this.counter = counter;
        return this;
    }

    /** The counter of the last advertisement. */
    public int getCounter() {
        return counter;
    }

    @Override
    public byte[] scanRecord() {
        counter++;
        byte[] record = new byte[31];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 27;
        record[4] = (byte) 0xFF;
        record[5] = 0x39;
        record[6] = 0x06;
        record[7] = (byte) 0xCA;
        record[8] = 0x1B;
        record[9] = (byte) (key != null ? 0x80 : 0x00);
        record[10] = 0x00;
        record[11] = 0x07;
        record[12] = (byte) ((cte ? 0x80 : 0) | (cteTime & 0x1F) << 2);
        record[24] = (byte) measuredPower;
        record[25] = (byte) (word >> 8);
        record[26] = (byte) word;
        for (int i = 0; i < 4; i++) {
            record[27 + i] = (byte) (counter >> (24 - 8 * i));
        }

        byte[] payload = new byte[11];
        String[] macParts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            payload[i] = (byte) Integer.parseInt(macParts[i], 16);
        }
        payload[6] = (byte) (milliVolts >> 8);
        payload[7] = (byte) milliVolts;
        int whole = (int) Math.floor(temperature);
        payload[8] = (byte) whole;
        payload[9] = (byte) Math.round((temperature - whole) * 256);
        if (key != null) {
            byte[] block = new byte[16];
            System.arraycopy(record, 27, block, 0, 4);
            System.arraycopy(record, 25, block, 4, 2);
            byte[] stream = aes(block);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= stream[i];
            }
        }
        System.arraycopy(payload, 0, record, 13, payload.length);
        return record;
    }

    private byte[] aes(byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
