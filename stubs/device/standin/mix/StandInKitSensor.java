// Stand-in, not a real device (stubs/device, tests and the start command only): the part the HT v2 and door sensors share.
package standin.mix;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

/**
 * The v2 family (HT v2 type 3, door type 4; the app's sensorKit). Session: AES/CBC/PKCS7 under the
 * family key, IV = CMAC of the app's first 4 random bytes.
 * <p>
 * Frame: 0 version 0x18; 1-2 packets in all, 3-4 this packet (1 first), both big endian; 5 plain
 * length + 12; 6-7 CMAC of the plain command; 8-11 command type, big endian; 12- the encrypted
 * command. A command sent in several packets (firmware) is joined before it is handled, and refused
 * (result 1) if the packets in all differ from the count declared. Answers
 * carry the request's command type.
 * <p>
 * Command: 0 code, 1 zero, 2-5 length of what follows, little endian; 6 lock state, 7 lock
 * protection (0xFF from the app), then the data. Codes: 0x01 password, 0x08 device info, 0x09
 * storage on/off, 0x0A unit (0 Celsius, 1 Fahrenheit), 0x0C history (now, 4 bytes LE seconds),
 * 0x0E reset, 0x03 firmware; subclasses add theirs. An answer has the same layout, ending with
 * its result byte (0 = done).
 */
public abstract class StandInKitSensor extends StandInMixSensor {

    public static final int PASSWORD = 0x01;
    public static final int FIRMWARE = 0x03;
    public static final int DEVICE_INFO = 0x08;
    public static final int STORAGE = 0x09;
    public static final int UNIT = 0x0A;
    public static final int ALARM = 0x0B;
    public static final int HISTORY = 0x0C;
    public static final int RESET = 0x0E;

    private byte[] iv;
    private int commandType;

    /** Firmware images received whole. */
    private int firmwareUpgrades;

    protected StandInKitSensor(String mac, String name, int rssi, String password) {
        super(mac, name, rssi, password);
    }

    @Override
    protected void startSession(byte[] appRandom) {
        iv = MixCrypto.cmac(Arrays.copyOf(appRandom, 4));
    }

    @Override
    protected void onFrame(byte[] frame) {
        if (frame.length <= 12) {
            return;
        }
        byte[] plain = MixCrypto.aesCbc(Cipher.DECRYPT_MODE, iv, Arrays.copyOfRange(frame, 12, frame.length));
        if (plain == null || plain.length != (frame[5] & 0xFF) - 12
                || !MixCrypto.startsWith(MixCrypto.cmac(plain), frame, 6, 2)) {
            return;
        }
        commandType = MixCrypto.be(frame, 8, 4);
        received(plain, MixCrypto.be(frame, 1, 2));
    }

    @Override
    protected void onCommand(byte[] command) {
        switch (command[0]) {
            case PASSWORD:
                reply(answer(PASSWORD, passwordMatches(command, 8) ? 0 : 1));
                break;
            case DEVICE_INFO:
                reply(deviceInfo());
                break;
            case STORAGE:
                storageOn = command[8] == 0x01;
                reply(answer(STORAGE, 0));
                break;
            case UNIT:
                fahrenheit = command[8] == 0x01;
                reply(answer(UNIT, 0));
                break;
            case HISTORY:
                sendPackets(history(MixCrypto.le(command, 8, 4)));
                break;
            case RESET:
                reset();
                reply(answer(RESET, 0));
                break;
            case FIRMWARE:
                firmwareUpgrades += wholeAsDeclared ? 1 : 0;
                reply(answer(FIRMWARE, wholeAsDeclared ? 0 : 1));
                break;
            default:
                reply(answer(command[0], 1));
        }
    }

    /** The answer to 0x08: bytes 9-11 the firmware version, then the subclass's settings. */
    protected abstract byte[] deviceInfo();

    /**
     * The answer to 0x0C in packets: the first holds 16 bytes (code, zero, index and record count
     * LE, the sensor's time LE and two zero bytes) before its records, the others records only;
     * 8 bytes a record.
     */
    protected abstract List<byte[]> history(int now);

    /** Factory settings (the password stays). */
    protected void reset() {
        fahrenheit = false;
        storageOn = true;
    }

    /** code, 0, length 3 LE, lock 0, 0, result. */
    protected static byte[] answer(int code, int result) {
        return new byte[]{(byte) code, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) result};
    }

    /** code, 0, length LE, lock 0, 0, then body. */
    protected static byte[] command(int code, byte[] body) {
        byte[] out = new byte[8 + body.length];
        out[0] = (byte) code;
        System.arraycopy(MixCrypto.le(body.length + 2, 4), 0, out, 2, 4);
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }

    @Override
    protected void reply(byte[] answer) {
        notify(frame(answer, 1, 1));
    }

    /** Sends the answers as packets 1..n of one reply. */
    protected void sendPackets(List<byte[]> answers) {
        for (int i = 0; i < answers.size(); i++) {
            notify(frame(answers.get(i), answers.size(), i + 1));
        }
    }

    private byte[] frame(byte[] plain, int total, int index) {
        byte[] encrypted = MixCrypto.aesCbc(Cipher.ENCRYPT_MODE, iv, plain);
        byte[] frame = new byte[12 + encrypted.length];
        frame[0] = 0x18;
        frame[1] = (byte) (total >> 8);
        frame[2] = (byte) total;
        frame[3] = (byte) (index >> 8);
        frame[4] = (byte) index;
        frame[5] = (byte) (plain.length + 12);
        byte[] mac = MixCrypto.cmac(plain);
        frame[6] = mac[0];
        frame[7] = mac[1];
        for (int i = 0; i < 4; i++) {
            frame[8 + i] = (byte) (commandType >> (8 * (3 - i)));
        }
        System.arraycopy(encrypted, 0, frame, 12, encrypted.length);
        return frame;
    }

    /** Advertising body for frame type: 0xA3 (HT) or 0xA4 (door), the frame type, its data. */
    protected static byte[] body(int sensor, int frameType, byte[] data) {
        byte[] body = new byte[2 + data.length];
        body[0] = (byte) sensor;
        body[1] = (byte) frameType;
        System.arraycopy(data, 0, body, 2, data.length);
        return body;
    }

    public int getFirmwareUpgrades() {
        return firmwareUpgrades;
    }
}
