/*
 * Holds one temperature and humidity history reading for a device MAC and time, plus an integer
 * state code, and has no setters. The state is 0xA456 when the record is built without readings
 * and 0xA454 when it is built with them.
 */
package com.valnora.sensor.ble.bean;

public class HtHistoryData extends SensorHistoryData {
    private float temperature;
    private float humidity;
    private int htState;

    /**
     * Builds a record without readings, so temperature and humidity stay 0.0f.
     */
    public HtHistoryData(String macAddress, long time) {
        this(macAddress, time, 0xA456);
    }

    public HtHistoryData(String macAddress, long time, int state) {
        super(macAddress, time);
        this.htState = state;
    }

    /**
     * Chains to the state constructor first, then stores the readings.
     */
    public HtHistoryData(String macAddress, float temperature, float humidity, long time) {
        this(macAddress, time, 0xA454);
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public int getHtState() {
        return htState;
    }

    public float getHumidity() {
        return humidity;
    }

    public float getTemperature() {
        return temperature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance is never equal to an HtHistoryData.
        if (o == null || HtHistoryData.class != o.getClass()) return false;

        HtHistoryData that = (HtHistoryData) o;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. macAddress
        // and time are not compared, so records from different devices or times with the same
        // values are equal.
        if (Float.compare(that.temperature, temperature) != 0) return false;
        if (Float.compare(that.humidity, humidity) != 0) return false;
        return htState == that.htState;
    }

    @Override
    public int hashCode() {
        // -0.0f compares equal to +0.0f here, so both hash as 0. equals still tells them apart,
        // which is allowed because unequal objects may share a hash.
        int result = (temperature != +0.0f ? Float.floatToIntBits(temperature) : 0);
        result = 31 * result + (humidity != +0.0f ? Float.floatToIntBits(humidity) : 0);
        result = 31 * result + htState;
        return result;
    }

    @Override
    public String toString() {
        return "HtHistoryData{" +
                "macAddress='" + macAddress + '\'' +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", time=" + time +
                ", thState=" + htState +
                '}';
    }
}
