/*
 * Holds one industrial sensor's settings: identity (id, MAC, name, password), a display unit, and
 * alarm ranges for two temperature channels and for humidity, with an on/off flag per range. It
 * also holds the firmware version, six int broadcast and recording settings, and a reset flag.
 * Unlike HtV3SensorInfo and SensorInfo, no field has an initializer, so the empty constructor
 * leaves every limit at 0 rather than -10000. A 0 limit therefore cannot be told apart from an
 * untouched one by its value. Setters overwrite fields without range checks.
 */
package com.valnora.sensor.client.db.bean;

/**
 * Row of table "INDUSTRIAL_HT_SENSOR_INFO", read and written by IndustrialHtSensorInfoDao.
 * The all-fields constructor takes the columns in table order.
 */
public class IndustrialHtSensorInfo {

    /**
     * Boxed Long so a record can have no id; every other number is primitive and defaults to zero.
     */
    private Long id;
    private String macAddress;
    private String name;
    private String password;
    private int temperatureUnit;
    /**
     * First temperature channel's upper and lower limits, paired with isAlarmTemp1st; no check
     * keeps the max above the min.
     */
    private float alarmMaxTemp1st;
    private float alarmMinTemp1st;
    /**
     * Second channel's limits, independent of the first and switched by isAlarmTemp2nd.
     */
    private float alarmMaxTemp2nd;
    private float alarmMinTemp2nd;
    /**
     * Humidity limits are whole-number ints, while both temperature channels use float.
     */
    private int alarmMaxHumi;
    private int alarmMinHumi;
    /**
     * Three separate switches, one per range, all false after the empty constructor.
     */
    private boolean isAlarmTemp1st;
    private boolean isAlarmTemp2nd;
    private boolean isAlarmHumidity;
    private String firmwareVersion;
    /**
     * This class stores these six settings as raw ints with no unit or range attached.
     */
    private int broadcastPower;
    private int broadcastInterval;
    /**
     * The HT frame and device-info frame intervals are kept apart, so each frame type can carry
     * its own value.
     */
    private int broadcastHtFrameInterval;
    private int broadcastDeviceInfoFrameInterval;
    private int dataCollectionInterval;
    private int delayedRecordingTime;
    private boolean isResetBefore;

    /**
     * Takes twenty-two positional parameters in table order. Several runs share a type: four
     * floats for the temperature limits and six ints for the broadcast settings. Swapping two
     * neighbours therefore still compiles and silently stores each value in the other's field.
     */
    public IndustrialHtSensorInfo(Long id, String macAddress, String name, String password, int temperatureUnit, float alarmMaxTemp1st, float alarmMinTemp1st, float alarmMaxTemp2nd, float alarmMinTemp2nd, int alarmMaxHumi, int alarmMinHumi, boolean isAlarmTemp1st, boolean isAlarmTemp2nd, boolean isAlarmHumidity, String firmwareVersion, int broadcastPower, int broadcastInterval, int broadcastHtFrameInterval, int broadcastDeviceInfoFrameInterval, int dataCollectionInterval, int delayedRecordingTime, boolean isResetBefore) {
        this.id = id;
        this.macAddress = macAddress;
        this.name = name;
        this.password = password;
        this.temperatureUnit = temperatureUnit;
        this.alarmMaxTemp1st = alarmMaxTemp1st;
        this.alarmMinTemp1st = alarmMinTemp1st;
        this.alarmMaxTemp2nd = alarmMaxTemp2nd;
        this.alarmMinTemp2nd = alarmMinTemp2nd;
        this.alarmMaxHumi = alarmMaxHumi;
        this.alarmMinHumi = alarmMinHumi;
        this.isAlarmTemp1st = isAlarmTemp1st;
        this.isAlarmTemp2nd = isAlarmTemp2nd;
        this.isAlarmHumidity = isAlarmHumidity;
        this.firmwareVersion = firmwareVersion;
        this.broadcastPower = broadcastPower;
        this.broadcastInterval = broadcastInterval;
        this.broadcastHtFrameInterval = broadcastHtFrameInterval;
        this.broadcastDeviceInfoFrameInterval = broadcastDeviceInfoFrameInterval;
        this.dataCollectionInterval = dataCollectionInterval;
        this.delayedRecordingTime = delayedRecordingTime;
        this.isResetBefore = isResetBefore;
    }

    /**
     * Leaves references null, numbers 0 and flags false.
     */
    public IndustrialHtSensorInfo() {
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

    /**
     * Returns the stored float as is; a limit of 0 may be a real setting or the untouched default.
     */
    public float getAlarmMaxTemp1st() {
        return this.alarmMaxTemp1st;
    }

    public void setAlarmMaxTemp1st(float alarmMaxTemp1st) {
        this.alarmMaxTemp1st = alarmMaxTemp1st;
    }

    public float getAlarmMinTemp1st() {
        return this.alarmMinTemp1st;
    }

    public void setAlarmMinTemp1st(float alarmMinTemp1st) {
        this.alarmMinTemp1st = alarmMinTemp1st;
    }

    public float getAlarmMaxTemp2nd() {
        return this.alarmMaxTemp2nd;
    }

    public void setAlarmMaxTemp2nd(float alarmMaxTemp2nd) {
        this.alarmMaxTemp2nd = alarmMaxTemp2nd;
    }

    public float getAlarmMinTemp2nd() {
        return this.alarmMinTemp2nd;
    }

    public void setAlarmMinTemp2nd(float alarmMinTemp2nd) {
        this.alarmMinTemp2nd = alarmMinTemp2nd;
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

    public boolean getIsAlarmTemp1st() {
        return this.isAlarmTemp1st;
    }

    public void setIsAlarmTemp1st(boolean isAlarmTemp1st) {
        this.isAlarmTemp1st = isAlarmTemp1st;
    }

    public boolean getIsAlarmTemp2nd() {
        return this.isAlarmTemp2nd;
    }

    public void setIsAlarmTemp2nd(boolean isAlarmTemp2nd) {
        this.isAlarmTemp2nd = isAlarmTemp2nd;
    }

    public boolean getIsAlarmHumidity() {
        return this.isAlarmHumidity;
    }

    public void setIsAlarmHumidity(boolean isAlarmHumidity) {
        this.isAlarmHumidity = isAlarmHumidity;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Returns the raw stored int; the value is not clamped or validated on either get or set.
     */
    public int getBroadcastPower() {
        return this.broadcastPower;
    }

    public void setBroadcastPower(int broadcastPower) {
        this.broadcastPower = broadcastPower;
    }

    public int getBroadcastInterval() {
        return this.broadcastInterval;
    }

    public void setBroadcastInterval(int broadcastInterval) {
        this.broadcastInterval = broadcastInterval;
    }

    public int getBroadcastHtFrameInterval() {
        return this.broadcastHtFrameInterval;
    }

    public void setBroadcastHtFrameInterval(int broadcastHtFrameInterval) {
        this.broadcastHtFrameInterval = broadcastHtFrameInterval;
    }

    public int getBroadcastDeviceInfoFrameInterval() {
        return this.broadcastDeviceInfoFrameInterval;
    }

    public void setBroadcastDeviceInfoFrameInterval(int broadcastDeviceInfoFrameInterval) {
        this.broadcastDeviceInfoFrameInterval = broadcastDeviceInfoFrameInterval;
    }

    public int getDataCollectionInterval() {
        return this.dataCollectionInterval;
    }

    public void setDataCollectionInterval(int dataCollectionInterval) {
        this.dataCollectionInterval = dataCollectionInterval;
    }

    public int getDelayedRecordingTime() {
        return this.delayedRecordingTime;
    }

    public void setDelayedRecordingTime(int delayedRecordingTime) {
        this.delayedRecordingTime = delayedRecordingTime;
    }

    public boolean getIsResetBefore() {
        return this.isResetBefore;
    }

    public void setIsResetBefore(boolean isResetBefore) {
        this.isResetBefore = isResetBefore;
    }

}
