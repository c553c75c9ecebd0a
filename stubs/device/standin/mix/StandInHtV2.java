// Stand-in, not a real device (stubs/device, tests and the start command only): an HT v2 sensor (type 3).
package standin.mix;

import java.util.ArrayList;
import java.util.List;

/**
 * HT sensor v2 (type 3, "S3"). Advertises, in turn: the HT frame (0xA3, frame 0x00: version 0,
 * flags (bit 0 Fahrenheit, bit 2 humidity sensor fault, bit 3 temperature sensor fault), battery,
 * temperature and humidity as whole + 1/256, 4 zero bytes) and the static info frame (frame 0x01:
 * 16 bytes, battery at 6, firmware at 7-8).
 * <p>
 * Commands besides the common ones: 0x0B alarm (8-9 upper and 10-11 lower temperature, 12-13
 * upper and 14-15 lower humidity, each x100, 16 bits LE; 0x8000 in all = off). Device info: 9-11
 * firmware, 12-19 the alarm values (upper temperature, lower, upper humidity, lower), 20 unit, 21
 * storage. History records: time (4 bytes LE, seconds), temperature and humidity as whole + 1/256.
 */
public class StandInHtV2 extends StandInKitSensor {

    public static final int ALARM_OFF = 0x8000;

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

    protected float temperature = 23.5f;
    protected float humidity = 45.5f;
    protected boolean temperatureFault;
    protected boolean humidityFault;
    /** As the alarm command carries them: upper/lower temperature and humidity, x100, 16 bits. */
    protected int alarmMaxTemperature = ALARM_OFF;
    protected int alarmMinTemperature = ALARM_OFF;
    protected int alarmMaxHumidity = ALARM_OFF;
    protected int alarmMinHumidity = ALARM_OFF;
    /** Stored readings, oldest first. */
    public final List<Record> history = new ArrayList<>();

    /** name null: no advertised name. */
    public StandInHtV2(String mac, String name, int rssi, String password) {
        super(mac, name, rssi, password);
    }

    @Override
    public byte[] scanRecord() {
        if (advertisements++ % 2 == 0) {
            byte[] t = MixCrypto.reading(temperature);
            byte[] h = MixCrypto.reading(humidity);
            int flags = (fahrenheit ? 0x01 : 0) | (humidityFault ? 0x04 : 0) | (temperatureFault ? 0x08 : 0);
            return MixCrypto.record(body(0xA3, 0x00, new byte[]{0x00, (byte) flags, (byte) battery, t[0], t[1], h[0], h[1], 0, 0, 0, 0}));
        }
        byte[] info = new byte[16];
        info[6] = (byte) battery;
        System.arraycopy(MixCrypto.firmware16(firmware), 0, info, 7, 2);
        return MixCrypto.record(body(0xA3, 0x01, info));
    }

    @Override
    protected void onCommand(byte[] command) {
        if (command[0] == ALARM) {
            alarmMaxTemperature = MixCrypto.le(command, 8, 2);
            alarmMinTemperature = MixCrypto.le(command, 10, 2);
            alarmMaxHumidity = MixCrypto.le(command, 12, 2);
            alarmMinHumidity = MixCrypto.le(command, 14, 2);
            reply(answer(ALARM, 0));
            return;
        }
        super.onCommand(command);
    }

    @Override
    protected byte[] deviceInfo() {
        byte[] body = new byte[14];
        System.arraycopy(MixCrypto.firmware3(firmware), 0, body, 1, 3);
        int[] alarms = {alarmMaxTemperature, alarmMinTemperature, alarmMaxHumidity, alarmMinHumidity};
        for (int i = 0; i < 4; i++) {
            System.arraycopy(MixCrypto.le(alarms[i], 2), 0, body, 4 + 2 * i, 2);
        }
        body[12] = (byte) (fahrenheit ? 1 : 0);
        body[13] = (byte) (storageOn ? 1 : 0);
        return command(DEVICE_INFO, body);
    }

    @Override
    protected List<byte[]> history(int now) {
        List<byte[]> records = new ArrayList<>();
        for (Record record : history) {
            byte[] t = MixCrypto.reading(record.temperature);
            byte[] h = MixCrypto.reading(record.humidity);
            byte[] time = MixCrypto.le((int) record.seconds, 4);
            records.add(new byte[]{time[0], time[1], time[2], time[3], t[0], t[1], h[0], h[1]});
        }
        return historyPackets(HISTORY, now, records);
    }

    /** Up to 12 records a packet; the first packet starts with the 16-byte head. */
    static List<byte[]> historyPackets(int code, int now, List<byte[]> records) {
        List<byte[]> packets = new ArrayList<>();
        int perPacket = 12;
        int i = 0;
        do {
            int head = packets.isEmpty() ? 16 : 0;
            int count = Math.min(perPacket, records.size() - i);
            byte[] packet = new byte[head + 8 * count];
            if (head > 0) {
                packet[0] = (byte) code;
                System.arraycopy(MixCrypto.le(1, 4), 0, packet, 2, 4);
                System.arraycopy(MixCrypto.le(records.size(), 4), 0, packet, 6, 4);
                System.arraycopy(MixCrypto.le(now, 4), 0, packet, 10, 4);
            }
            for (int k = 0; k < count; k++) {
                System.arraycopy(records.get(i + k), 0, packet, head + 8 * k, 8);
            }
            i += count;
            packets.add(packet);
        } while (i < records.size());
        return packets;
    }

    @Override
    protected void reset() {
        super.reset();
        alarmMaxTemperature = ALARM_OFF;
        alarmMinTemperature = ALARM_OFF;
        alarmMaxHumidity = ALARM_OFF;
        alarmMinHumidity = ALARM_OFF;
    }

    public float getTemperature() {
        return temperature;
    }

    public StandInHtV2 setReading(float temperature, float humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
        return this;
    }

    public StandInHtV2 setFaults(boolean temperatureFault, boolean humidityFault) {
        this.temperatureFault = temperatureFault;
        this.humidityFault = humidityFault;
        return this;
    }

    /** Alarm values as the device holds them: x100, 16 bits; ALARM_OFF when off. */
    public int[] getAlarm() {
        return new int[]{alarmMaxTemperature, alarmMinTemperature, alarmMaxHumidity, alarmMinHumidity};
    }
}
