package com.rennotia.industry.bean;

import com.valnora.sensor.ble.bean.SensorModule;

/**
 * A scanned industrial temperature-humidity sensor. addTime is the time of the last accepted
 * advertisement, which the scan manager uses to drop sensors that have gone quiet.
 */
public class IndustrialHtSensor extends SensorModule {

    private long addTime;

    public IndustrialHtSensor(String macAddress, String name, int type) {
        super(macAddress, name, type);
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public String toString() {
        return "IndustrialHtSensor{addTime=" + addTime + ", macAddress='" + macAddress + "', mMinewFrameMap=" + mMinewFrameMap + ", name='" + name + "', rssi=" + rssi + "}";
    }
}
