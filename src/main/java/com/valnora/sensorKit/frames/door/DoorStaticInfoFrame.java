package com.valnora.sensorKit.frames.door;

import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensorKit.enums.DoorFrameType;

/**
 * Static info frame of the door sensor, with the same layout as the HT sensor's: battery at
 * byte 6 and the two-byte firmware version at bytes 7-8.
 */
public class DoorStaticInfoFrame extends MinewFrame {

    private final int version;
    private int battery;
    private String firmwareVersion;

    public DoorStaticInfoFrame(int version) {
        super(DoorFrameType.DEVICE_STATIC_INFO_FRAME);
        this.version = version;
    }

    @Override
    public void dealWithData(byte[] data) {
        // A null or short payload is ignored, and the fields keep their earlier values.
        if (data == null || data.length < 9) {
            return;
        }
        this.battery = data[6] & 0xFF;
        this.firmwareVersion = RadarSensorUtil.transformFirmwareVersion(new byte[]{data[7], data[8]});
    }

    public int getBattery() {
        return battery;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof DoorStaticInfoFrame;
    }

    @Override
    public String toString() {
        return "DoorStaticInfoFrame{" +
                "version=" + version +
                ", battery=" + battery +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                '}';
    }
}
