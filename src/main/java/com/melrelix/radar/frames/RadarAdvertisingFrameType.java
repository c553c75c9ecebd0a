package com.melrelix.radar.frames;

import com.valnora.sensor.ble.FrameType;

/**
 * Advertising frames of the radar. The value is the frame-type byte of the scan record; both
 * people frames use 0x18 and differ in the byte after it.
 */
public enum RadarAdvertisingFrameType implements FrameType {

    DEVICE_STATIC_INFO_FRAME(0x00, "Device Static Info"),

    PEOPLE_FLOW_MONITORING_FRAME(0x18, "People Flow Monitoring"),

    PEOPLE_COORDINATE_INFOMATION_FRAME(0x18, "People Coordinate Information");

    private int frameValue;
    private String frameName;

    RadarAdvertisingFrameType(int value, String name) {
        this.frameValue = value;
        this.frameName = name;
    }

    @Override
    public String getFrameName() {
        return frameName;
    }

    @Override
    public int getFrameValue() {
        return frameValue;
    }
}
