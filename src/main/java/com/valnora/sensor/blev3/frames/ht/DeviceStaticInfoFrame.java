/*
 * Decodes a device static-info payload into a battery value and a firmware version string.
 * dealWithData fills both fields from fixed byte offsets, and equals, hashCode and toString then
 * work over those two decoded values.
 */
package com.valnora.sensor.blev3.frames.ht;

import com.valnora.sensor.ble.MinewFrame;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.enums.HtFrameType;

public class DeviceStaticInfoFrame extends MinewFrame {

    private String firmwareVersion;
    /**
     * Holds the two raw version bytes that are passed to RadarSensorUtil for formatting. The same
     * buffer is overwritten on every decode.
     */
    private byte[] firmwareVersionArr=new byte[2];
    private int battery;

    public DeviceStaticInfoFrame() {
        super(HtFrameType.DEVICE_STATIC_INFO_FRAME);
    }

    @Override
    public void dealWithData(byte[] data) {
        // Reads offsets 6 to 8 with no length check, so data must hold at least 9 bytes. Battery
        // keeps the byte's sign, so a raw 0x9C gives -100, not 156.
        this.battery = data[6];
        this.firmwareVersionArr[0]=data[7];
        this.firmwareVersionArr[1]=data[8];
        this.firmwareVersion= RadarSensorUtil.transformFirmwareVersion(this.firmwareVersionArr);
    }

    @Override
    public int hashCode() {
        int result = firmwareVersion != null ? firmwareVersion.hashCode() : 0;
        result = 31 * result + battery;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class and also super.equals, so a subclass instance never equals this
        // frame.
        if (o == null || DeviceStaticInfoFrame.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DeviceStaticInfoFrame that = (DeviceStaticInfoFrame) o;

        if (battery != that.battery) return false;
        return firmwareVersion != null ? firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion == null;
    }

    public int getBattery() {
        return battery;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public boolean isSameFrame(MinewFrame obj) {
        // Matches any DeviceStaticInfoFrame whatever its values, unlike equals.
        return obj instanceof DeviceStaticInfoFrame;
    }

    @Override
    public String toString() {
        return "DeviceStaticInfoFrame{" +
                "firmwareVersion='" + firmwareVersion + '\'' +
                ", battery=" + battery +
                '}';
    }
}
