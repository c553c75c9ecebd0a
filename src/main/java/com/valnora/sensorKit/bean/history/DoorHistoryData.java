package com.valnora.sensorKit.bean.history;

import com.valnora.sensor.ble.bean.SensorHistoryData;

/**
 * One door record. A record read with a door state has doorState 0xA454; a record without one
 * (the device's 8001A4A4 marker) has 0xA456.
 */
public class DoorHistoryData extends SensorHistoryData {
    /**
     * 门磁历史记录类型
     */
    private final int doorHistoryType = 0xA431;
    private final int doorState;
    private boolean rightLeft;
    /**
     * 门的状态，true 为打开
     */
    private boolean typeValue;

    public DoorHistoryData(String macAddress, long time) {
        super(macAddress, time);
        this.doorState = 0xA456;
    }

    public DoorHistoryData(String macAddress, boolean rightLeft, boolean state, long time) {
        super(macAddress, time);
        this.rightLeft = rightLeft;
        this.typeValue = state;
        this.doorState = 0xA454;
    }

    public int getDoorHistoryType() {
        return doorHistoryType;
    }

    public int getDoorState() {
        return doorState;
    }

    public boolean isTypeValue() {
        return typeValue;
    }

    @Override
    public String toString() {
        return "DoorHistoryData{" +
                "macAddress='" + macAddress + '\'' +
                ", time=" + time +
                ", doorState=" + doorState +
                ", rightLeft=" + rightLeft +
                ", typeValue=" + typeValue +
                '}';
    }
}
