/*
 * Names the three frame kinds of the door sensor, each with a numeric value and a display name
 * exposed through FrameType. DoorSensorHolder passes two of them to getMinewFrame to look up a
 * module's frames.
 */
package com.valnora.sensorKit.enums;

import com.valnora.sensor.ble.FrameType;

public enum DoorFrameType implements FrameType {

    /**
     * Device Static Info
     */
    DEVICE_STATIC_INFO_FRAME(0, "Device Static Info"),

    /**
     * 门磁报警帧
     */
    DOOR_ALARM_INFO_FRAME(1, "Door Alarm Info"),

    /**
     * Device History Error Info
     */
    HISTORY_ERROR_INFO_FRAME(2, "Device History Error Info");

    private int frameValue;
    private String frameName;

    private DoorFrameType(int value, String name) {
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
