// Stand-in, not a real device (stubs/device, tests and the start command only): an HT v3 sensor (types 30 and 32).
package standin.mix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * HT sensor v3: type 30 (temperature and humidity) or 32 (temperature only). The app's blev3 code.
 * <p>
 * Advertising (31 bytes; 7 = 0xCA, 8 frame type, 9-28 the frame, 29-30 the first two CMAC bytes of
 * 9-28), in turn: HT frame 0x05 (0 model 0x00, 1 flags: bit 0 Fahrenheit, bit 1 temperature only,
 * bit 2 humidity sensor fault, bit 3 temperature sensor fault; 2 battery; 3-4 temperature and 5-6
 * humidity as whole + 1/256; 7-14 the name, zero padded; 15 marked) and static info frame 0x00
 * (6 battery, 7-8 firmware).
 * <p>
 * Session: an AES counter keystream (key "3141592653589793"; block = the counter (4 bytes LE,
 * from 0) and the first 12 CMAC bytes of the app's first 4 random bytes), one counter a 16-byte
 * block, shared by both directions in the order the blocks go.
 * <p>
 * Frame: 0 0x18; 1-2 packets in all, 3-4 this packet (from 0), LE; 5 frame length; 6-7 CMAC of
 * the plain command; 8 zero; 9-11 type, LE; 12- the command XOR the keystream; a long command
 * (firmware, 0x03) comes in several, and is refused (result 1) unless in as many as 1-2 declare.
 * Command: 0 code, 1
 * zero, 2-5 length of what follows, LE. Codes: 0x01 password (6- the password), 0x08 device info,
 * 0x0E reset (6: 0) or power off (6: 1), 0x0C history, 0x2E setting (6-7 key LE, 8-11 value length,
 * 12- value; keys 0x0C unit, 0x0D storage, 0x0F name, 0x12 alarm: 13 bit 7 temperature on, bit 6
 * humidity on, 14-15 lower and 16-17 upper temperature, 18-19 lower and 20-21 upper humidity, x100
 * LE). Answers: code, zero, length, result last (0 = done). Device info: 13-15 firmware, 19 alarm
 * flags (bit 0 temperature, bit 1 humidity), 20-27 upper/lower temperature, upper/lower humidity
 * (x100, 16 bits LE; 0x8000 = none), 36 unit, 37 storage, 38 name length, 39- the name.
 */
public class StandInHtV3 extends StandInMixSensor {

    public static final int PASSWORD = 0x01;
    public static final int FIRMWARE = 0x03;
    public static final int DEVICE_INFO = 0x08;
    public static final int HISTORY = 0x0C;
    public static final int RESET_OR_POWER_OFF = 0x0E;
    public static final int SETTING = 0x2E;
    public static final int KEY_UNIT = 0x0C;
    public static final int KEY_STORAGE = 0x0D;
    public static final int KEY_NAME = 0x0F;
    public static final int KEY_ALARM = 0x12;
    public static final int NO_ALARM = 0x8000;

    /** One stored reading. */
    public static class Record {
        public final long seconds;
        public final float temperature;
        public final float humidity;

        public Record(long seconds, float temperature, float humidity) {
            this.seconds = seconds;
            this.temperature = temperature;
            this.humidity = humidity;
        }
    }

    protected final boolean temperatureOnly;
    protected float temperature = 21.25f;
    protected float humidity = 55.5f;
    protected boolean temperatureFault;
    protected boolean humidityFault;
    protected boolean marked;
    protected boolean alarmTemperatureOn;
    protected boolean alarmHumidityOn;
    /** Upper/lower temperature, upper/lower humidity, x100 as 16 bits; NO_ALARM when unset. */
    protected int[] alarm = {NO_ALARM, NO_ALARM, NO_ALARM, NO_ALARM};
    protected boolean poweredOff;
    /** Stored readings, oldest first. */
    public final List<Record> history = new ArrayList<>();

    /** Firmware images received whole. */
    private int firmwareUpgrades;

    private final byte[] block = new byte[16];
    private int counter;

    /**
     * @param name the name in the HT frame and the device info (up to 8 characters)
     * @param temperatureOnly type 32 rather than 30
     */
    public StandInHtV3(String mac, String name, int rssi, String password, boolean temperatureOnly) {
        super(mac, name, rssi, password);
        this.temperatureOnly = temperatureOnly;
    }

    @Override
    public byte[] scanRecord() {
        byte[] frame = new byte[20];
        int frameType;
        if (advertisements++ % 2 == 0) {
            frameType = 0x05;
            byte[] t = MixCrypto.reading(temperature);
            byte[] h = MixCrypto.reading(temperatureOnly ? 0 : humidity);
            frame[1] = (byte) ((fahrenheit ? 0x01 : 0) | (temperatureOnly ? 0x02 : 0) | (humidityFault ? 0x04 : 0) | (temperatureFault ? 0x08 : 0));
            frame[2] = (byte) battery;
            frame[3] = t[0];
            frame[4] = t[1];
            frame[5] = h[0];
            frame[6] = h[1];
            byte[] nameBytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(nameBytes, 0, frame, 7, Math.min(8, nameBytes.length));
            frame[15] = (byte) (marked ? 1 : 0);
        } else {
            frameType = 0x00;
            frame[6] = (byte) battery;
            System.arraycopy(MixCrypto.firmware16(firmware), 0, frame, 7, 2);
        }
        byte[] body = new byte[2 + 20 + 2];
        body[0] = (byte) 0xCA;
        body[1] = (byte) frameType;
        System.arraycopy(frame, 0, body, 2, 20);
        System.arraycopy(MixCrypto.cmac(frame), 0, body, 22, 2);
        return MixCrypto.record(body);
    }

    @Override
    protected void startSession(byte[] appRandom) {
        Arrays.fill(block, (byte) 0);
        System.arraycopy(MixCrypto.cmac(Arrays.copyOf(appRandom, 4)), 0, block, 4, 12);
        counter = 0;
    }

    /** XOR with the keystream, in place; one counter step a 16-byte block. */
    private void stream(byte[] data) {
        for (int offset = 0; offset < data.length; offset += 16) {
            byte[] key = MixCrypto.aesBlock(MixCrypto.V3_STREAM_KEY, block);
            for (int i = 0; i < 16 && offset + i < data.length; i++) {
                data[offset + i] ^= key[i];
            }
            counter++;
            System.arraycopy(MixCrypto.le(counter, 4), 0, block, 0, 4);
        }
    }

    @Override
    protected void onFrame(byte[] frame) {
        if (frame.length <= 12 || (frame[5] & 0xFF) != frame.length) {
            return;
        }
        byte[] plain = Arrays.copyOfRange(frame, 12, frame.length);
        stream(plain);
        if (!MixCrypto.startsWith(MixCrypto.cmac(plain), frame, 6, 2)) {
            return;
        }
        received(plain, MixCrypto.le(frame, 1, 2));
    }

    @Override
    protected void onCommand(byte[] command) {
        switch (command[0]) {
            case PASSWORD:
                reply(answer(PASSWORD, passwordMatches(command, 6) ? 0 : 1));
                break;
            case DEVICE_INFO:
                reply(deviceInfo());
                break;
            case RESET_OR_POWER_OFF:
                if (command[6] == 0x01) {
                    poweredOff = true;
                } else {
                    reset();
                }
                reply(answer(RESET_OR_POWER_OFF, 0));
                break;
            case FIRMWARE:
                firmwareUpgrades += wholeAsDeclared ? 1 : 0;
                reply(answer(FIRMWARE, wholeAsDeclared ? 0 : 1));
                break;
            case HISTORY:
                sendHistory(MixCrypto.le(command, 16, 4));
                break;
            case SETTING:
                reply(answer(SETTING, setting(MixCrypto.le(command, 6, 2), Arrays.copyOfRange(command, 12, command.length)) ? 0 : 1));
                break;
            default:
                reply(answer(command[0], 1));
        }
    }

    /**
     * The answer to 0x0C (the app's time at 16-19, seconds LE): not written here; a subclass that
     * needs the history sends {@link #history} with {@link #reply(byte[], int, int)}.
     */
    protected void sendHistory(int now) {
    }

    /** A 0x2E setting; false: not known. */
    protected boolean setting(int key, byte[] value) {
        switch (key) {
            case KEY_UNIT:
                fahrenheit = value[0] == 0x01;
                return true;
            case KEY_STORAGE:
                storageOn = value[0] == 0x01;
                return true;
            case KEY_NAME:
                name = new String(value, StandardCharsets.UTF_8);
                return true;
            case KEY_ALARM:
                alarmTemperatureOn = (value[1] & 0x80) != 0;
                alarmHumidityOn = (value[1] & 0x40) != 0;
                alarm = new int[]{MixCrypto.le(value, 4, 2), MixCrypto.le(value, 2, 2), MixCrypto.le(value, 8, 2), MixCrypto.le(value, 6, 2)};
                return true;
            default:
                return false;
        }
    }

    protected byte[] deviceInfo() {
        byte[] nameBytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        byte[] info = new byte[39 + nameBytes.length];
        info[0] = DEVICE_INFO;
        System.arraycopy(MixCrypto.le(info.length - 6, 4), 0, info, 2, 4);
        System.arraycopy(MixCrypto.firmware3(firmware), 0, info, 13, 3);
        info[19] = (byte) ((alarmTemperatureOn ? 0x01 : 0) | (alarmHumidityOn ? 0x02 : 0));
        for (int i = 0; i < 4; i++) {
            System.arraycopy(MixCrypto.le(alarm[i], 2), 0, info, 20 + 2 * i, 2);
        }
        info[36] = (byte) (fahrenheit ? 1 : 0);
        info[37] = (byte) (storageOn ? 1 : 0);
        info[38] = (byte) nameBytes.length;
        System.arraycopy(nameBytes, 0, info, 39, nameBytes.length);
        return info;
    }

    /** Factory settings (the password stays). */
    protected void reset() {
        fahrenheit = false;
        storageOn = true;
        alarmTemperatureOn = false;
        alarmHumidityOn = false;
        alarm = new int[]{NO_ALARM, NO_ALARM, NO_ALARM, NO_ALARM};
    }

    /** code, 0, length 1 LE, result. */
    protected static byte[] answer(int code, int result) {
        return new byte[]{(byte) code, 0x00, 0x01, 0x00, 0x00, 0x00, (byte) result};
    }

    @Override
    protected void reply(byte[] answer) {
        reply(answer, 0, 1);
    }

    /** Sends one packet (index from 0) of an answer of total packets. */
    protected void reply(byte[] answer, int index, int total) {
        byte[] plain = answer.clone();
        byte[] mac = MixCrypto.cmac(plain);
        stream(plain);
        byte[] frame = new byte[12 + plain.length];
        frame[0] = 0x18;
        System.arraycopy(MixCrypto.le(total, 2), 0, frame, 1, 2);
        System.arraycopy(MixCrypto.le(index, 2), 0, frame, 3, 2);
        frame[5] = (byte) frame.length;
        frame[6] = mac[0];
        frame[7] = mac[1];
        System.arraycopy(MixCrypto.le(answer.length, 3), 0, frame, 9, 3);
        System.arraycopy(plain, 0, frame, 12, plain.length);
        notify(frame);
    }

    public boolean isTemperatureOnly() {
        return temperatureOnly;
    }

    public StandInHtV3 setReading(float temperature, float humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
        return this;
    }

    public StandInHtV3 setFaults(boolean temperatureFault, boolean humidityFault) {
        this.temperatureFault = temperatureFault;
        this.humidityFault = humidityFault;
        return this;
    }

    public StandInHtV3 setMarked(boolean marked) {
        this.marked = marked;
        return this;
    }

    public int getFirmwareUpgrades() {
        return firmwareUpgrades;
    }

    public boolean isPoweredOff() {
        return poweredOff;
    }

    /** Upper/lower temperature, upper/lower humidity as the device holds them (x100, 16 bits). */
    public int[] getAlarm() {
        return alarm.clone();
    }

    public boolean isAlarmTemperatureOn() {
        return alarmTemperatureOn;
    }

    public boolean isAlarmHumidityOn() {
        return alarmHumidityOn;
    }
}
