package com.valnora.sensorKit.bean;

import com.valnora.sensor.ble.bean.SensorModule;

/**
 * Door sensor, type 4. Firmware version and storage state are read from the device on connect.
 */
public class DoorSensorModule extends SensorModule {
    private String firmwareVersion;
    private boolean isOpenStorage;

    public DoorSensorModule(String macAddress, String name) {
        super(macAddress, name, 4);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isOpenStorage() {
        return isOpenStorage;
    }

    public void setOpenStorage(boolean openStorage) {
        isOpenStorage = openStorage;
    }
}
