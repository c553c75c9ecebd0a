// Stand-in, not a real device (stubs/device, tests and the start command only): an industrial HT sensor (MST01, new protocol).
package standin.industry;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.StandInAir;
import standin.KeyedSensor;

/**
 * A stand-in MST01 industrial temperature-humidity sensor (new protocol).
 * <p>
 * Advertising (static and HT frames in turn), as com.rennotia.industry.frames decode them: bytes
 * 5-6 company 0x39 0x06, 7 0xCA, 8 frame type; static frame 0x00 (MAC reversed, battery, firmware
 * in 3/6/7 bits, product id 0004 at bits 20-35 of bytes 18-25); HT frame 0x05 (flags: bit 3 screen
 * error, bit 2 sensor error, bit 0 unit; temperature and humidity as whole part and fraction times
 * 256, 0x8000 for none; the name in 8 bytes; 1 for marked).
 * <p>
 * GATT, as com.rennotia.industry.manager frames it: the first write is the app's auth data (8
 * random bytes and their CMAC, shuffled by moveChar); the sensor checks it with its own key and
 * answers with its own random bytes and their CMAC, and only with the right key starts the AES
 * counter stream (seeded from the app's random bytes) and takes commands. Commands and answers are
 * packets with an 8-byte header (0x2C first, 0x28 next; CMAC; byte 3 upper six bits the frame type,
 * 1 for the last; remaining length LE) and encrypted payloads, joined into one message: domain,
 * 0x00, data length (4 bytes LE), data, laid out as IndustrySensorOperate's comment says. Queries
 * and the history are answered with data packets and an empty last packet; settings, reset and
 * power off with one last packet whose status byte is 0; firmware with one data packet.
 */
public class StandInIndustrialHt extends KeyedSensor {

    private final Handler main = new Handler(Looper.getMainLooper());

    // advertised values
    public int battery = 80;
    public String firmware = "1.0.8";
    public float temperature = 23.5f, humidity = 45.25f;
    public boolean marked, sensorError, screenError;

    // held settings
    public int temperatureUnit;
    public String advertisedName;
    public int deviceInfoInterval, deviceInfoTxPower, htInterval, htTxPower;
    /** Sampling interval in s. */
    public int samplingInterval;
    /** Per range: high and low temperature, high and low humidity; -128 is off. */
    public final float[][] ranges = new float[2][4];
    /** Epoch seconds of the first record the sensor holds. */
    public long recordingSince = System.currentTimeMillis() / 1000 - 2 * 24 * 3600;
    public final List<byte[]> firmwareImages = new ArrayList<>();
    public int restarts;
    public boolean poweredOff;

    private int advertisement;
    private ByteArrayOutputStream message;
    private int messageLength;

    public StandInIndustrialHt(String mac, String key, String name, int rssi) {
        super(mac, "MST01", rssi, key);
        advertisedName = name;
        factorySettings();
    }

    private void factorySettings() {
        temperatureUnit = 0;
        deviceInfoInterval = 1000;
        deviceInfoTxPower = 0;
        htInterval = 2000;
        htTxPower = -4;
        samplingInterval = 600;
        ranges[0] = new float[]{30f, 10f, 70f, 30f};
        ranges[1] = new float[]{-128f, -128f, -128f, -128f};
    }

    // ---- advertising

    @Override
    public byte[] scanRecord() {
        byte[] r = new byte[31];
        r[0] = 0x02; r[1] = 0x01; r[2] = 0x06;
        r[3] = 0x1B; r[4] = (byte) 0xFF;
        r[5] = 0x39; r[6] = 0x06; r[7] = (byte) 0xCA;
        if (advertisement++ % 2 == 0) {
            r[8] = 0x00;
            String[] hex = mac.split(":");
            for (int i = 0; i < 6; i++) {
                r[14 - i] = (byte) Integer.parseInt(hex[i], 16);
            }
            r[15] = (byte) battery;
            String[] v = firmware.split("\\.");
            int bits = Integer.parseInt(v[0]) << 13 | Integer.parseInt(v[1]) << 7 | Integer.parseInt(v[2]);
            r[16] = (byte) (bits >> 8);
            r[17] = (byte) bits;
            r[22] = 0x40; // product id 0004 at bits 20-35 of bytes 18-25
        } else {
            r[8] = 0x05;
            r[9] = 0x01;
            r[10] = (byte) ((screenError ? 0x08 : 0) | (sensorError ? 0x04 : 0) | temperatureUnit);
            System.arraycopy(fixed(temperature), 0, r, 12, 2); // always in °C, the unit flag beside it
            System.arraycopy(fixed(humidity), 0, r, 14, 2);
            byte[] nameBytes = advertisedName.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(nameBytes, 0, r, 16, Math.min(8, nameBytes.length));
            r[24] = (byte) (marked ? 1 : 0);
        }
        return r;
    }

    /** Whole part (signed) then the fraction times 256, as the frames and queries read it; -128 is 0x8000. */
    private static byte[] fixed(float value) {
        int whole = (int) Math.floor(value);
        return new byte[]{(byte) whole, (byte) Math.round((value - whole) * 256)};
    }

    private static float unfixed(byte[] b, int offset) {
        return b[offset] + (b[offset + 1] & 0xFF) / 256f;
    }

    // ---- GATT

    @Override
    protected void onConnect() {
        authenticated = false;
        cipher = null;
        message = null;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (!authenticated) {
            authenticate(value);
        } else {
            receivePacket(value);
        }
    }

    private void receivePacket(byte[] packet) {
        byte[] data = Arrays.copyOfRange(packet, 8, packet.length);
        if ((packet[0] >> 3 & 1) == 1) {
            crypt(data);
        }
        byte[] mic = cmac(data);
        if (packet[1] != mic[0] || packet[2] != mic[1]) {
            return;
        }
        if ((packet[0] >> 2 & 1) == 1) {
            message = new ByteArrayOutputStream();
            messageLength = littleEndian(packet, 4, 4);
        }
        if (message == null) {
            return;
        }
        message.write(data, 0, data.length);
        if (message.size() >= messageLength) {
            byte[] whole = message.toByteArray();
            message = null;
            handle(whole);
        }
    }

    private void handle(byte[] m) {
        int domain = m[0] & 0xFF;
        byte[] data = Arrays.copyOfRange(m, 6, 6 + littleEndian(m, 2, 4));
        switch (domain) {
            case 0x24:
                flashData(data);
                break;
            case 0x2e:
                setting(data);
                break;
            case 0x0c:
                history(data);
                break;
            case 0x03:
                firmwareImages.add(Arrays.copyOfRange(data, 2, data.length));
                answer(withHead(0x03, new byte[]{0}), false);
                restart(false);
                break;
            case 0x0e:
                status(0x0e, 0);
                if (data[0] == 0) {
                    factorySettings();
                }
                restart(data[0] == 1);
                break;
            default:
                status(domain, 1);
        }
    }

    /** 2 advertising parameters (frame 0 or 1), 3 sensor configuration; the first two bytes alone ask. */
    private void flashData(byte[] data) {
        if (data[0] == 2) {
            boolean htFrame = data[1] == 1;
            if (data.length > 2) {
                if (htFrame) {
                    htInterval = littleEndian(data, 4, 4);
                    htTxPower = data[8];
                    advertisedName = new String(data, 11, data[10], StandardCharsets.US_ASCII);
                } else {
                    deviceInfoInterval = littleEndian(data, 4, 4);
                    deviceInfoTxPower = data[8];
                }
                status(0x24, 0);
                return;
            }
            byte[] nameBytes = htFrame ? advertisedName.getBytes(StandardCharsets.US_ASCII) : new byte[0];
            byte[] values = new byte[11 + (htFrame ? nameBytes.length : 0)];
            values[0] = 2;
            values[1] = data[1];
            putLittleEndian(values, 4, htFrame ? htInterval : deviceInfoInterval);
            values[8] = (byte) (htFrame ? htTxPower : deviceInfoTxPower);
            if (htFrame) {
                values[10] = (byte) nameBytes.length;
                System.arraycopy(nameBytes, 0, values, 11, nameBytes.length);
            }
            answerQuery(0x24, htFrame ? values : Arrays.copyOf(values, 10));
        } else if (data[0] == 3) {
            if (data.length > 2) {
                samplingInterval = littleEndian(data, 2, 4);
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 4; j++) {
                        ranges[i][j] = unfixed(data, 6 + i * 8 + j * 2);
                    }
                }
                status(0x24, 0);
                return;
            }
            byte[] values = new byte[6 + 16];
            values[0] = 3;
            values[1] = 2 << 2;
            putLittleEndian(values, 2, samplingInterval);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 4; j++) {
                    System.arraycopy(fixed(ranges[i][j]), 0, values, 6 + i * 8 + j * 2, 2);
                }
            }
            answerQuery(0x24, values);
        } else {
            status(0x24, 1);
        }
    }

    /** Item (2), value length (4 LE), value; item 0x0c is the temperature unit, without a value it asks. */
    private void setting(byte[] data) {
        if (data[0] != 0x0c) {
            status(0x2e, 1);
        } else if (data.length > 2) {
            temperatureUnit = data[6];
            status(0x2e, 0);
        } else {
            answerQuery(0x2e, new byte[]{0x0c, 1, (byte) (temperatureUnit << 7 | 2)});
        }
    }

    /**
     * Item (2), length (4), start, end and current time (s, 4 bytes LE each): the records held
     * between start and end, one per sampling interval since recordingSince, up to the current time.
     */
    private void history(byte[] data) {
        long start = littleEndian(data, 6, 4) & 0xFFFFFFFFL;
        long end = littleEndian(data, 10, 4) & 0xFFFFFFFFL;
        long now = littleEndian(data, 14, 4) & 0xFFFFFFFFL;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(0);
        String[] hex = mac.split(":");
        for (int i = 5; i >= 0; i--) {
            body.write(Integer.parseInt(hex[i], 16));
        }
        for (long t = recordingSince, k = 0; t <= Math.min(end, now); t += samplingInterval, k++) {
            if (t < start) {
                continue;
            }
            byte[] record = new byte[8];
            putLittleEndian(record, 0, (int) t);
            System.arraycopy(fixed(temperature + (k % 4) * 0.25f), 0, record, 4, 2);
            System.arraycopy(fixed(humidity + (k % 3)), 0, record, 6, 2);
            body.write(record, 0, 8);
        }
        answerQuery(0x0c, body.toByteArray());
    }

    /** Restarts (or powers off) a moment after answering: the link drops, as on a device. */
    private void restart(boolean powerOff) {
        main.postDelayed(() -> {
            if (powerOff) {
                poweredOff = true;
                StandInAir.remove(this);
            } else {
                restarts++;
            }
            disconnect();
        }, 1000);
    }

    private void answerQuery(int domain, byte[] values) {
        answer(withHead(domain, values), false);
        notify(new byte[]{0x20, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00});
    }

    private void status(int domain, int result) {
        answer(withHead(domain, new byte[]{(byte) result}), true);
    }

    private static byte[] withHead(int domain, byte[] data) {
        byte[] m = new byte[6 + data.length];
        m[0] = (byte) domain;
        putLittleEndian(m, 2, data.length);
        System.arraycopy(data, 0, m, 6, data.length);
        return m;
    }

    /** Encrypted packets of at most 160 bytes; frame type 1 on the last one when last is set. */
    private void answer(byte[] m, boolean last) {
        for (int offset = 0; offset < m.length; offset += 160) {
            byte[] chunk = Arrays.copyOfRange(m, offset, Math.min(m.length, offset + 160));
            byte[] packet = new byte[8 + chunk.length];
            packet[0] = (byte) (offset == 0 ? 0x2C : 0x28);
            byte[] mic = cmac(chunk);
            packet[1] = mic[0];
            packet[2] = mic[1];
            packet[3] = (byte) (last && offset + 160 >= m.length ? 0x04 : 0x00);
            putLittleEndian(packet, 4, m.length - offset);
            crypt(chunk);
            System.arraycopy(chunk, 0, packet, 8, chunk.length);
            notify(packet);
        }
    }

    private static void putLittleEndian(byte[] to, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            to[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
