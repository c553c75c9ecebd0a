package com.valnora.sensor.ble.enums;

/**
 * Fault state reported in an advertising frame.
 */
public enum DeviceExceptionEnum {
    /**
     * 正常
     */
    NormalGood,
    /**
     * 传感器异常
     */
    SensorException,
    /**
     * 屏幕异常
     */
    ScreenException,
    /**
     * 传感器和屏幕都异常
     */
    AllException
}
