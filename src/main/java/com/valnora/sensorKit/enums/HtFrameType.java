/*
 * Lists the three frame kinds of the v2 HT sensor. Each pairs a numeric value with a display name,
 * and the FrameType getters return that pair.
 */
package com.valnora.sensorKit.enums;

import com.valnora.sensor.ble.FrameType;

public enum HtFrameType implements FrameType {

    /**
     * HT帧
     */
    HT_FRAME(0, "HT"),

    /**
     * Device Static Info
     */
    DEVICE_STATIC_INFO_FRAME(1, "Device Static Info"),

    /**
     * Device History Error Info
     */
    HISTORY_ERROR_INFO_FRAME(2, "Device History Error Info");

    /**
     * The number from the constant's declaration: 0 for HT_FRAME, 1 for the static info frame, 2
     * for the history error frame.
     */
    private int frameValue;
    private String frameName;

    private HtFrameType(int value, String name) {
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
