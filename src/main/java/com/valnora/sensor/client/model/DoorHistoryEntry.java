/*
 * Extends the sensor kit's door history record with a device MAC string held through plain
 * accessors; both constructors pass their arguments straight to the parent.
 */
package com.valnora.sensor.client.model;

import com.valnora.sensorKit.bean.history.DoorHistoryData;

public class DoorHistoryEntry extends DoorHistoryData {
    private String deviceMac;

    public DoorHistoryEntry(String time, long timeUTC) {
        super(time, timeUTC);
    }

    public DoorHistoryEntry(String time, boolean rightLeft, boolean state, long timeUTC) {
        super(time, rightLeft, state, timeUTC);
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}
