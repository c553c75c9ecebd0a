// Stand-in, not a real device (stubs/device, tests and the start command only): a door sensor (type 4).
package standin.mix;

import java.util.ArrayList;
import java.util.List;

/**
 * Door sensor (type 4, "S4"). Advertises, in turn: the static info frame (0xA4, frame 0x00: 14
 * bytes, battery at 6, firmware at 7-8) and the door alarm frame (frame 0x01: 11 bytes, byte 1 bit
 * 0 = open).
 * <p>
 * Device info: 9-11 firmware, 12 storage. History records: time (4 bytes LE, seconds), 0x00,
 * open 1 / closed 0, 0xA4, 0xA4.
 */
public class StandInDoor extends StandInKitSensor {

    /** One stored open or close. */
    public static class Record {
        public final long seconds;
        public final boolean open;

        public Record(long seconds, boolean open) {
            this.seconds = seconds;
            this.open = open;
        }
    }

    protected boolean open;
    /** Stored opens and closes, oldest first. */
    public final List<Record> history = new ArrayList<>();

    /** name null: no advertised name. */
    public StandInDoor(String mac, String name, int rssi, String password) {
        super(mac, name, rssi, password);
    }

    @Override
    public byte[] scanRecord() {
        if (advertisements++ % 2 == 0) {
            byte[] info = new byte[14];
            info[6] = (byte) battery;
            System.arraycopy(MixCrypto.firmware16(firmware), 0, info, 7, 2);
            return MixCrypto.record(body(0xA4, 0x00, info));
        }
        byte[] alarm = new byte[11];
        alarm[1] = (byte) (open ? 0x01 : 0x00);
        return MixCrypto.record(body(0xA4, 0x01, alarm));
    }

    @Override
    protected byte[] deviceInfo() {
        byte[] body = new byte[5];
        System.arraycopy(MixCrypto.firmware3(firmware), 0, body, 1, 3);
        body[4] = (byte) (storageOn ? 1 : 0);
        return command(DEVICE_INFO, body);
    }

    @Override
    protected List<byte[]> history(int now) {
        List<byte[]> records = new ArrayList<>();
        for (Record record : history) {
            byte[] time = MixCrypto.le((int) record.seconds, 4);
            records.add(new byte[]{time[0], time[1], time[2], time[3], 0x00, (byte) (record.open ? 1 : 0), (byte) 0xA4, (byte) 0xA4});
        }
        return StandInHtV2.historyPackets(HISTORY, now, records);
    }

    public boolean isOpen() {
        return open;
    }

    public StandInDoor setOpen(boolean open) {
        this.open = open;
        return this;
    }
}
