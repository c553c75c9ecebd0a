package com.valnora.sensor.ble;

/**
 * Type of an advertising frame. Implemented by the frame-type enums of each sensor family and
 * used as the key of a module's frame map.
 */
public interface FrameType {

    String getFrameName();

    int getFrameValue();
}
