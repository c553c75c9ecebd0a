/*
 * Holds one sensor's settings: identity (id, MAC, name, password), a display unit, one temperature
 * and one humidity alarm range, a single flag covering both ranges, the firmware version and a
 * reset flag. Field initializers run before any constructor body, so the -10000 start values apply
 * only when the empty constructor is used. The all-fields constructor overwrites them with
 * whatever it is given.
 */
package com.valnora.sensor.client.db.bean;

/**
 * Row of table "SENSOR_INFO", read and written by SensorInfoDao.
 * The all-fields constructor takes the columns in table order.
 * The four alarm limits start at -10000, which the list holders read as "not set".
 */
public class SensorInfo {

    private Long id;
    private String macAddress;
    private String name;
    private String password;
    private int temperatureUnit;
    /**
     * Upper and lower temperature limits as float; no code here keeps the max above the min.
     */
    private float alarmMaxTemp = -10000;
    private float alarmMinTemp = -10000;
    /**
     * Humidity limits are ints, so fractional humidity limits cannot be stored.
     */
    private int alarmMaxHumi = -10000;
    private int alarmMinHumi = -10000;
    /**
     * One switch covers both temperature and humidity alarms, unlike HtV3SensorInfo, which has a
     * flag for each.
     */
    private boolean isOpenHtAlarm;
    private String firmwareVersion;
    private boolean isResetBefore;

    /**
     * Takes twelve positional parameters in table order. The four limits come as float, float,
     * int, int, so swapping the max and min of a pair still compiles and lands each in the other's
     * field.
     */
    public SensorInfo(Long id, String macAddress, String name, String password, int temperatureUnit, float alarmMaxTemp, float alarmMinTemp, int alarmMaxHumi, int alarmMinHumi, boolean isOpenHtAlarm, String firmwareVersion, boolean isResetBefore) {
        this.id = id;
        this.macAddress = macAddress;
        this.name = name;
        this.password = password;
        this.temperatureUnit = temperatureUnit;
        this.alarmMaxTemp = alarmMaxTemp;
        this.alarmMinTemp = alarmMinTemp;
        this.alarmMaxHumi = alarmMaxHumi;
        this.alarmMinHumi = alarmMinHumi;
        this.isOpenHtAlarm = isOpenHtAlarm;
        this.firmwareVersion = firmwareVersion;
        this.isResetBefore = isResetBefore;
    }

    /**
     * Leaves the id and strings null, the unit 0, the flag false and the limits at -10000.
     */
    public SensorInfo() {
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTemperatureUnit() {
        return this.temperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public float getAlarmMaxTemp() {
        return this.alarmMaxTemp;
    }

    public void setAlarmMaxTemp(float alarmMaxTemp) {
        this.alarmMaxTemp = alarmMaxTemp;
    }

    public float getAlarmMinTemp() {
        return this.alarmMinTemp;
    }

    public void setAlarmMinTemp(float alarmMinTemp) {
        this.alarmMinTemp = alarmMinTemp;
    }

    public int getAlarmMaxHumi() {
        return this.alarmMaxHumi;
    }

    public void setAlarmMaxHumi(int alarmMaxHumi) {
        this.alarmMaxHumi = alarmMaxHumi;
    }

    public int getAlarmMinHumi() {
        return this.alarmMinHumi;
    }

    public void setAlarmMinHumi(int alarmMinHumi) {
        this.alarmMinHumi = alarmMinHumi;
    }

    public boolean getIsOpenHtAlarm() {
        return this.isOpenHtAlarm;
    }

    public void setIsOpenHtAlarm(boolean isOpenHtAlarm) {
        this.isOpenHtAlarm = isOpenHtAlarm;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean getIsResetBefore() {
        return this.isResetBefore;
    }

    public void setIsResetBefore(boolean isResetBefore) {
        this.isResetBefore = isResetBefore;
    }

}
