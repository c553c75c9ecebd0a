package com.valnora.sensorKit.frames.door;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensorKit.enums.DoorFrameType;

/**
 * Door state frame: byte 0 frame version, byte 1 bit 0 door state (1 = open).
 */
public class DoorAlarmInfoFrame extends MinewFrame {

    private final int version;
    private boolean isOpen;

    public DoorAlarmInfoFrame(int version) {
        super(DoorFrameType.DOOR_ALARM_INFO_FRAME);
        this.version = version;
    }

    @Override
    public void dealWithData(byte[] data) {
        // A null or short payload is ignored, and the state keeps its earlier value.
        if (data == null || data.length < 2) {
            return;
        }
        this.isOpen = (data[1] & 0x01) == 0x01;
    }

    /**
     * 门是否打开
     */
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof DoorAlarmInfoFrame;
    }

    @Override
    public String toString() {
        return "DoorAlarmInfoFrame{" +
                "version=" + version +
                ", isOpen=" + isOpen +
                '}';
    }
}
