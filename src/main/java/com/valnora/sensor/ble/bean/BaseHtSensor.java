/*
 * Passes address, name and type to SensorModule and adds three device settings with plain
 * accessors. equals and hashCode use the same four values, the inherited macAddress plus
 * firmwareVersion, temperatureUnit and isOpenStorage, so name and type affect neither.
 */
package com.valnora.sensor.ble.bean;

/**
 * Connected temperature sensor with the settings read from the device: firmware version,
 * temperature unit (0 Celsius, 1 Fahrenheit) and whether history storage is on.
 */
public class BaseHtSensor extends SensorModule {
    protected String firmwareVersion;
    protected int temperatureUnit;
    protected boolean isOpenStorage;

    public BaseHtSensor(String macAddress, String name, int type) {
        super(macAddress, name, type);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public boolean isOpenStorage() {
        return isOpenStorage;
    }

    public void setOpenStorage(boolean openStorage) {
        isOpenStorage = openStorage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so this never equals an HtSensorModule with the
        // same values, and equals stays symmetric with that class's override.
        if (o == null || getClass() != o.getClass()) return false;

        BaseHtSensor that = (BaseHtSensor) o;

        if (temperatureUnit != that.temperatureUnit) return false;
        if (isOpenStorage != that.isOpenStorage) return false;
        // Null-safe: two sensors whose addresses are both null match on this field.
        if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null) return false;
        return firmwareVersion != null ? firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion == null;
    }

    @Override
    public int hashCode() {
        // A null string adds 0. Equal sensors always hash alike because the same fields feed both
        // methods.
        int result = macAddress != null ? macAddress.hashCode() : 0;
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + temperatureUnit;
        result = 31 * result + (isOpenStorage ? 1 : 0);
        return result;
    }
}
