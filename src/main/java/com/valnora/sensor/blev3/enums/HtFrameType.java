package com.valnora.sensor.blev3.enums;

import com.valnora.sensor.ble.FrameType;

/**
 * @Description The enumeration type of frames
 */
public enum HtFrameType implements FrameType {
    /**
     * Ht frame.
     * Most of the temperature and a humidity information will appear in the form of this frame.
     */
    HT_FRAME(0x00, "HT"),

    /**
     * Device info frame.
     * A frame which stores static information about ht sensor.
     */
    DEVICE_STATIC_INFO_FRAME(0x01, "Device Static Info"),

    /**
     * Error history frame.
     * A frame containing all error or warning information
     */
    HISTORY_ERROR_INFO_FRAME(0x02, "Device History Error Info"),

    /**
     * Ht frame.
     * The broadcast frame of industrial temperature and humidity sensors
     */
    INDUSTRIAL_HT_FRAME(0x03, "Industrial HT");

    /**
     * Both fields are set only in the constructor and never reassigned.
     */
    private String frameName;
    private int frameValue;

    /**
     * frameValue is the frame code, 0x00 to 0x03 in declaration order, so ordinal() equals
     * frameValue for every constant; frameName is a display label.
     */
    HtFrameType(int frameValue, String frameName) {
        this.frameValue = frameValue;
        this.frameName = frameName;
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
