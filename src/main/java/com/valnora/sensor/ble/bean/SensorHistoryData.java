package com.valnora.sensor.ble.bean;

/**
 * One history record read from a connected sensor: the device address and the record time in
 * milliseconds.
 */
public abstract class SensorHistoryData {
    protected String macAddress;
    protected long time;

    public SensorHistoryData(String macAddress, long time) {
        this.macAddress = macAddress;
        this.time = time;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public long getTime() {
        return time;
    }
}
