package com.rennotia.industry.bean;

import java.util.List;

/**
 * Sensor configuration read back from the device: the sampling interval and the alarm settings of
 * the two measurement ranges.
 */
public class IndustryHtSensorConfiguration {
    /**
     * Sampling interval; 0 means sampling is off.
     */
    private int samplingInterval;
    private boolean openSamplingInterval;
    private List<HTSensorSettingData> htSettingData;

    public int getSamplingInterval() {
        return samplingInterval;
    }

    public void setSamplingInterval(int samplingInterval) {
        this.samplingInterval = samplingInterval;
    }

    public boolean isOpenSamplingInterval() {
        return openSamplingInterval;
    }

    public void setOpenSamplingInterval(boolean openSamplingInterval) {
        this.openSamplingInterval = openSamplingInterval;
    }

    public List<HTSensorSettingData> getHtSettingData() {
        return htSettingData;
    }

    public void setHtSettingData(List<HTSensorSettingData> htSettingData) {
        this.htSettingData = htSettingData;
    }

    @Override
    public String toString() {
        return "IndustryHtSensorConfiguration{" +
                "samplingInterval=" + samplingInterval +
                ", openSamplingInterval=" + openSamplingInterval +
                ", htSettingData=" + htSettingData +
                '}';
    }
}
