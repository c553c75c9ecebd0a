/*
 * Holds the four alarm bounds and two alarm switches of one measurement range.
 * IndustrySensorOperate.setIndustryHTSensorConfiguration writes each bound as 2 bytes, 8 bytes per
 * range, in the order high temperature, low temperature, high humidity, low humidity.
 */
package com.rennotia.industry.bean;

/**
 * Alarm settings of one measurement range. -128 in a bound means that bound is not set.
 */
public class HTSensorSettingData {
    /**
     * Defaults to 0 under the no-argument constructor, and 0 is a real bound, so set -128 to leave
     * a bound unset.
     */
    private float highTemperature;
    private float lowTemperature;
    private float highHumidity;
    private float lowHumidity;
    /**
     * setIndustryHTSensorConfiguration writes only the four bounds, so these switches are not part
     * of the bytes it sends.
     */
    private boolean openAlarmTemperature;
    private boolean openAlarmHumidity;

    public HTSensorSettingData() {
    }

    public float getHighTemperature() {
        return highTemperature;
    }

    /**
     * Per the sensor configuration layout, the whole part goes in the first byte and the fraction
     * times 256 in the second, so 25.5 becomes 25 and 128.
     */
    public void setHighTemperature(float highTemperature) {
        this.highTemperature = highTemperature;
    }

    public float getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(float lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public float getHighHumidity() {
        return highHumidity;
    }

    public void setHighHumidity(float highHumidity) {
        this.highHumidity = highHumidity;
    }

    public float getLowHumidity() {
        return lowHumidity;
    }

    public void setLowHumidity(float lowHumidity) {
        this.lowHumidity = lowHumidity;
    }

    public boolean isOpenAlarmTemperature() {
        return openAlarmTemperature;
    }

    public void setOpenAlarmTemperature(boolean openAlarmTemperature) {
        this.openAlarmTemperature = openAlarmTemperature;
    }

    public boolean isOpenAlarmHumidity() {
        return openAlarmHumidity;
    }

    public void setOpenAlarmHumidity(boolean openAlarmHumidity) {
        this.openAlarmHumidity = openAlarmHumidity;
    }

    @Override
    public String toString() {
        return "HTSensorSettingData{" +
                "highTemperature=" + highTemperature +
                ", lowTemperature=" + lowTemperature +
                ", highHumidity=" + highHumidity +
                ", lowHumidity=" + lowHumidity +
                ", openAlarmTemperature=" + openAlarmTemperature +
                ", openAlarmHumidity=" + openAlarmHumidity +
                '}';
    }
}
