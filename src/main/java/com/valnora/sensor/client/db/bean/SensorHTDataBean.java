/*
 * Holds one stored reading: id, sensor MAC address, a date string, a long time, temperature and
 * humidity. The time and dateStr are set separately, and nothing here keeps them in step. A
 * reading is tied to a sensor only by its MAC string. The empty constructor leaves the id and
 * strings null and the numbers 0.
 */
package com.valnora.sensor.client.db.bean;

/**
 * Row of table "SENSOR_HTDATA_BEAN", read and written by SensorHTDataBeanDao.
 * The all-fields constructor takes the columns in table order.
 */
public class SensorHTDataBean {

    private Long id;
    private String macAddress;
    private String dateStr;
    private long time;
    /**
     * Both readings are float, unlike the int humidity limits in the sensor settings rows.
     */
    private float temperature;
    private float humidity;

    public SensorHTDataBean(Long id, String macAddress, String dateStr, long time, float temperature, float humidity) {
        this.id = id;
        this.macAddress = macAddress;
        this.dateStr = dateStr;
        this.time = time;
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public SensorHTDataBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDateStr() {
        return this.dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getHumidity() {
        return this.humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

}
