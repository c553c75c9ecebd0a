/*
 * Adds alarm limits and an alarm switch to the inherited settings and extends value equality to
 * cover them. equals and hashCode first defer to BaseHtSensor, then take in the two temperature
 * limits, the two humidity limits and the switch, in the same order.
 */
package com.valnora.sensor.ble.bean;

/**
 * Temperature and humidity sensor with one alarm range for each. Temperatures are in Celsius,
 * humidities in percent; all four limits are 0 until read from the device.
 */
public class HtSensorModule extends BaseHtSensor {
    protected float maxAlarmTemperature;
    protected float minAlarmTemperature;
    protected int maxAlarmHumidity;
    protected int minAlarmHumidity;
    protected boolean isOpenHtAlarm;

    /**
     * Type 3, the v2 temperature and humidity sensor.
     */
    public HtSensorModule(String macAddress, String name) {
        // Delegates so that both constructors reach SensorModule through one path.
        this(macAddress, name, 3);
    }

    public HtSensorModule(String macAddress, String name, int type) {
        super(macAddress, name, type);
    }

    public float getMaxAlarmTemperature() {
        return maxAlarmTemperature;
    }

    public void setMaxAlarmTemperature(float maxAlarmTemperature) {
        this.maxAlarmTemperature = maxAlarmTemperature;
    }

    public float getMinAlarmTemperature() {
        return minAlarmTemperature;
    }

    public void setMinAlarmTemperature(float minAlarmTemperature) {
        this.minAlarmTemperature = minAlarmTemperature;
    }

    public int getMaxAlarmHumidity() {
        return maxAlarmHumidity;
    }

    public void setMaxAlarmHumidity(int maxAlarmHumidity) {
        this.maxAlarmHumidity = maxAlarmHumidity;
    }

    public int getMinAlarmHumidity() {
        return minAlarmHumidity;
    }

    public void setMinAlarmHumidity(int minAlarmHumidity) {
        this.minAlarmHumidity = minAlarmHumidity;
    }

    public boolean isOpenHtAlarm() {
        return isOpenHtAlarm;
    }

    public void setOpenHtAlarm(boolean openHtAlarm) {
        isOpenHtAlarm = openHtAlarm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Brings in address, firmware, unit and storage, so modules with equal limits but
        // different firmware are unequal.
        if (!super.equals(o)) return false;

        HtSensorModule that = (HtSensorModule) o;

        // Float.compare, unlike ==, treats NaN as equal to itself and -0.0f as unlike 0.0f, which
        // matches the bit-based hash below.
        if (Float.compare(that.maxAlarmTemperature, maxAlarmTemperature) != 0) return false;
        if (Float.compare(that.minAlarmTemperature, minAlarmTemperature) != 0) return false;
        if (maxAlarmHumidity != that.maxAlarmHumidity) return false;
        if (minAlarmHumidity != that.minAlarmHumidity) return false;
        return isOpenHtAlarm == that.isOpenHtAlarm;
    }

    @Override
    public int hashCode() {
        // Starting from the superclass hash keeps the fields compared by super.equals in the hash.
        int result = super.hashCode();
        // Both zeros, including the unread default of 0, add 0. Any other value adds its bit
        // pattern, so equal NaN limits hash alike.
        result = 31 * result + (maxAlarmTemperature != +0.0f ? Float.floatToIntBits(maxAlarmTemperature) : 0);
        result = 31 * result + (minAlarmTemperature != +0.0f ? Float.floatToIntBits(minAlarmTemperature) : 0);
        result = 31 * result + maxAlarmHumidity;
        result = 31 * result + minAlarmHumidity;
        result = 31 * result + (isOpenHtAlarm ? 1 : 0);
        return result;
    }
}
