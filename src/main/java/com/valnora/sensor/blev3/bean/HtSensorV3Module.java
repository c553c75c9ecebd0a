package com.valnora.sensor.blev3.bean;

import com.valnora.sensor.ble.bean.HtSensorModule;
import com.valnora.sensor.blev3.config.SensorType;

/**
 * 支持版本 V3
 */
public class HtSensorV3Module extends HtSensorModule {
    /**
     * 是否有温度报警
     */
    private boolean isAlarmTemperature;
    /**
     * 是否有湿度报警
     */
    private boolean isAlarmHumidity;

    /**
     * @param macAddress A {@link String} object for mac address.
     * @param name       A {@link String} object for device name.
     * @param type       0 表示温湿度型, 其他表示温度型, 见 {@link SensorType}
     */
    public HtSensorV3Module(String macAddress, String name, int type) {
        //初始化与类型绑定的默认参数
        super(macAddress, name, type == 0 ? SensorType.HT_TYPE : SensorType.TEMPERATURE_TYPE);
    }

    /**
     * 是否有温度报警
     *
     * @return true 有温度报警 false 无温度报警
     */
    public boolean isAlarmTemperature() {
        return isAlarmTemperature;
    }

    /**
     * 是否有湿度报警
     *
     * @return true 有湿度报警 false 无湿度报警
     */
    public boolean isAlarmHumidity() {
        return isAlarmHumidity;
    }

    /**
     * 设置是否有湿度报警
     *
     * @param alarmHumidity 是否有湿度报警
     */
    public void setAlarmHumidity(boolean alarmHumidity) {
        isAlarmHumidity = alarmHumidity;
    }

    /**
     * 设置是否有温度报警
     *
     * @param alarmTemperature 是否有温度报警
     */
    public void setAlarmTemperature(boolean alarmTemperature) {
        isAlarmTemperature = alarmTemperature;
    }

    /**
     * @deprecated 该方法在此设备不应该被调用
     * @see HtSensorV3Module#setAlarmHumidity(boolean)
     * @see HtSensorV3Module#setAlarmTemperature(boolean)
     */
    @Deprecated
    @Override
    public void setOpenHtAlarm(boolean openHtAlarm) {


    }

    /**
     * @deprecated 此设备不支持, 始终返回 false
     * @see HtSensorV3Module#isAlarmHumidity()
     * @see HtSensorV3Module#isAlarmTemperature()
     */
    @Deprecated
    @Override
    public boolean isOpenHtAlarm() {
        // Always false whatever setOpenHtAlarm received, because that override stores nothing;
        // read isAlarmTemperature and isAlarmHumidity instead.
        return false;
    }

    @Override
    public String toString() {
        return "HtSensorV3Module{" +
                "firmwareVersion='" + firmwareVersion + '\'' +
                ", maxAlarmTemperature=" + maxAlarmTemperature +
                ", minAlarmTemperature=" + minAlarmTemperature +
                ", maxAlarmHumidity=" + maxAlarmHumidity +
                ", minAlarmHumidity=" + minAlarmHumidity +
                ", temperatureUnit=" + temperatureUnit +
                ", isOpenStorage=" + isOpenStorage +
                ", macAddress='" + macAddress + '\'' +
                ", name='" + name + '\'' +
                ", rssi=" + rssi +
                ", isAlarmTemperature=" + isAlarmTemperature +
                ", isAlarmHumidity=" + isAlarmHumidity +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a plain HtSensorModule with equal fields never
        // equals a V3 module and equality stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited fields are compared first; the two alarm flags of this class are checked only
        // if those match.
        if (!super.equals(o)) return false;

        HtSensorV3Module module = (HtSensorV3Module) o;

        if (isAlarmTemperature != module.isAlarmTemperature) return false;
        return isAlarmHumidity == module.isAlarmHumidity;
    }

    @Override
    public int hashCode() {
        // Starts from the parent hash so that objects equal under equals hash alike; a field added
        // to equals must be folded in here too.
        int result = super.hashCode();
        // Each flag folds in as 1 or 0 with multiplier 31, e.g. parent hash h with both flags true
        // gives (31*h+1)*31+1.
        result = 31 * result + (isAlarmTemperature ? 1 : 0);
        result = 31 * result + (isAlarmHumidity ? 1 : 0);
        return result;
    }
}
