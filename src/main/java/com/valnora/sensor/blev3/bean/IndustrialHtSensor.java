/*
 * Holds everything known about an industrial sensor with two temperature probes and one humidity
 * reading: its alarm limits, its alarm flags, and its broadcast and storage timing, on top of the
 * fields it inherits from BaseHtSensor. The constructor turns its type argument into a SensorType
 * code before handing it to the base class. Each accessor reads or writes one field as given; none
 * of them checks a range or updates another field. A threshold keeps its -10000 start value until
 * its setter runs. equals and hashCode cover the base fields plus every field declared here.
 */
package com.valnora.sensor.blev3.bean;

import com.valnora.sensor.ble.bean.BaseHtSensor;
import com.valnora.sensor.blev3.config.SensorType;

/**
 * 工业级温湿度传感器
 */
public class IndustrialHtSensor extends BaseHtSensor {
    /***************************************设定的属性****************************************************/
    /**
     * 第一个温度探头温度报警上限值
     */
    private float alarmMaxTemp1st = -10000f;
    /**
     * 第一个温度探头温度报警下限值
     */
    private float alarmMinTemp1st = -10000f;
    /**
     * 第二个温度探头温度报警上限值
     */
    private float alarmMaxTemp2nd = -10000f;
    /**
     * 第二个温度探头温度报警下限值
     */
    private float alarmMinTemp2nd = -10000f;
    /**
     * 湿度报警上限值
     */
    private int alarmMaxHumi = -10000;
    /**
     * 湿度报警下限值
     */
    private int alarmMinHumi = -10000;


    /***************************************报警参数****************************************************/
    /**
     * 是否有第一个温度探头温度报警
     */
    private boolean isAlarmTemp1st;
    /**
     * 是否有第二个温度探头温度报警
     */
    private boolean isAlarmTemp2nd;
    /**
     * 是否有湿度报警
     */
    private boolean isAlarmHumidity;

    /***************************************广播与存储参数****************************************************/
    /**
     * 广播发射功率
     */
    private int broadcastPower;
    /**
     * 广播发射间隔
     */
    private int broadcastInterval;
    /**
     * 广播温湿度的广播帧间隔
     */
    private int broadcastHtFrameInterval;
    /**
     * 广播设备信息的广播帧间隔
     */
    private int broadcastDeviceInfoFrameInterval;
    /**
     * 存储数据的延时时间
     */
    private int delayedRecordingTime;
    /**
     * 存储数据的间隔
     */
    private int dataCollectionInterval;

    /**
     * @param macAddress A {@link String} object for mac address.
     * @param name       A {@link String} object for device name.
     * @param type       0 表示工业级温湿度型, 其他表示工业级温度型
     * @see SensorType
     */
    public IndustrialHtSensor(String macAddress, String name, int type) {
        //初始化与类型绑定的默认参数
        super(macAddress, name, type == 0 ? SensorType.INDUSTRIAL_HT_TYPE : SensorType.INDUSTRIAL_TEMPERATURE_TYPE);
    }

    /**
     * 获取第一个温度探头温度报警上限
     *
     * @return 第一个温度探头温度报警上限
     */
    public float getAlarmMaxTemp1st() {
        // Reads -10000 on a new instance, because the field starts there and the constructor does
        // not touch it.
        return alarmMaxTemp1st;
    }

    /**
     * 设置第一个温度探头温度报警上限
     *
     * @param alarmMaxTemp1st 第一个温度探头温度报警上限
     */
    public void setAlarmMaxTemp1st(float alarmMaxTemp1st) {
        // No range check: nothing here compares the value with alarmMinTemp1st, so a maximum below
        // the minimum is accepted.
        this.alarmMaxTemp1st = alarmMaxTemp1st;
    }

    /**
     * 获取第一个温度探头温度报警下限
     *
     * @return 第一个温度探头温度报警下限
     */
    public float getAlarmMinTemp1st() {
        // Like the maximum, this reads -10000 until setAlarmMinTemp1st is called.
        return alarmMinTemp1st;
    }

    /**
     * 设置第一个温度探头温度报警下限
     *
     * @param alarmMinTemp1st 第一个温度探头温度报警下限
     */
    public void setAlarmMinTemp1st(float alarmMinTemp1st) {
        // Any ordering between this limit and alarmMaxTemp1st is left to the caller.
        this.alarmMinTemp1st = alarmMinTemp1st;
    }

    /**
     * 获取第二个温度探头温度报警上限
     *
     * @return 第二个温度探头温度报警上限
     */
    public float getAlarmMaxTemp2nd() {
        // The second probe's limits are separate fields, so this value says nothing about
        // alarmMaxTemp1st.
        return alarmMaxTemp2nd;
    }

    /**
     * 设置第二个温度探头温度报警上限
     *
     * @param alarmMaxTemp2nd 第二个温度探头温度报警上限
     */
    public void setAlarmMaxTemp2nd(float alarmMaxTemp2nd) {
        // Writing one probe's limit never changes the other probe's limits.
        this.alarmMaxTemp2nd = alarmMaxTemp2nd;
    }

    /**
     * 获取第二个温度探头温度报警下限
     *
     * @return 第二个温度探头温度报警下限
     */
    public float getAlarmMinTemp2nd() {
        // Reads -10000 until its setter runs.
        return alarmMinTemp2nd;
    }

    /**
     * 设置第二个温度探头温度报警下限
     *
     * @param alarmMinTemp2nd 第二个温度探头温度报警下限
     */
    public void setAlarmMinTemp2nd(float alarmMinTemp2nd) {
        // Stored unchecked, like the other limits.
        this.alarmMinTemp2nd = alarmMinTemp2nd;
    }

    /**
     * 获取湿度报警上限
     *
     * @return 湿度报警上限
     */
    public int getAlarmMaxHumi() {
        // Humidity limits are int, unlike the float temperature limits, so a fractional humidity
        // limit cannot be held. The default is also -10000.
        return alarmMaxHumi;
    }

    /**
     * 设置湿度报警上限
     *
     * @param alarmMaxHumi 湿度报警上限
     */
    public void setAlarmMaxHumi(int alarmMaxHumi) {
        // equals and hashCode use this int directly, not through Float.compare as they do for the
        // temperature limits.
        this.alarmMaxHumi = alarmMaxHumi;
    }

    /**
     * 获取湿度报警下限
     *
     * @return 湿度报警下限
     */
    public int getAlarmMinHumi() {
        // Reads -10000 on a new instance.
        return alarmMinHumi;
    }

    /**
     * 设置湿度报警下限
     *
     * @param alarmMinHumi 湿度报警下限
     */
    public void setAlarmMinHumi(int alarmMinHumi) {
        // Stored as given; its order relative to alarmMaxHumi is not checked.
        this.alarmMinHumi = alarmMinHumi;
    }

    /**
     * 第一个温度探头是否有温度报警
     *
     * @return true 有温度报警 false 无温度报警
     */
    public boolean isAlarmTemp1st() {
        // A boolean field, so this is false on a new instance. Nothing here derives it from the
        // first probe's limits.
        return isAlarmTemp1st;
    }

    /**
     * 设置第一个温度探头是否有温度报警
     *
     * @param alarmTemp1st 是否有温度报警
     */
    public void setAlarmTemp1st(boolean alarmTemp1st) {
        // Setting the flag does not consult alarmMaxTemp1st or alarmMinTemp1st; the flags and the
        // limits are independent state.
        isAlarmTemp1st = alarmTemp1st;
    }

    /**
     * 第二个温度探头是否有温度报警
     *
     * @return true 有温度报警 false 无温度报警
     */
    public boolean isAlarmTemp2nd() {
        // False until setAlarmTemp2nd is called.
        return isAlarmTemp2nd;
    }

    /**
     * 设置第二个温度探头是否有温度报警
     *
     * @param alarmTemp2nd 是否有温度报警
     */
    public void setAlarmTemp2nd(boolean alarmTemp2nd) {
        // Independent of the first probe's flag and of the second probe's limits.
        isAlarmTemp2nd = alarmTemp2nd;
    }

    /**
     * 是否有湿度报警
     *
     * @return true 有湿度报警 false 无湿度报警
     */
    public boolean isAlarmHumidity() {
        // False on a new instance, like the probe flags.
        return isAlarmHumidity;
    }

    /**
     * 设置是否有湿度报警
     *
     * @param alarmHumidity 是否有湿度报警
     */
    public void setAlarmHumidity(boolean alarmHumidity) {
        // Only this setter changes the humidity alarm flag.
        isAlarmHumidity = alarmHumidity;
    }

    /**
     * 广播发射功率
     *
     * @return 广播发射功率
     */
    public int getBroadcastPower() {
        // The broadcast and storage fields start at 0, not at -10000 like the thresholds.
        return broadcastPower;
    }

    /**
     * 设置广播发射功率
     *
     * @param broadcastPower 广播发射功率
     */
    public void setBroadcastPower(int broadcastPower) {
        // No unit or range is applied here; the number is stored exactly as passed.
        this.broadcastPower = broadcastPower;
    }

    /**
     * 获取广播发射间隔
     *
     * @return 广播发射间隔
     */
    public int getBroadcastInterval() {
        // 0 until setBroadcastInterval is called.
        return broadcastInterval;
    }

    /**
     * 设置广播发射间隔
     *
     * @param broadcastInterval 广播发射间隔
     */
    public void setBroadcastInterval(int broadcastInterval) {
        // Stored unchecked; zero and negative values are accepted.
        this.broadcastInterval = broadcastInterval;
    }

    /**
     * 获取广播温湿度的广播帧间隔
     *
     * @return 广播温湿度的广播帧间隔
     */
    public int getBroadcastHtFrameInterval() {
        // Held separately from broadcastDeviceInfoFrameInterval, and neither setter changes the
        // other.
        return broadcastHtFrameInterval;
    }

    /**
     * 设置广播温湿度的广播帧间隔
     *
     * @param broadcastHtFrameInterval 广播温湿度的广播帧间隔
     */
    public void setBroadcastHtFrameInterval(int broadcastHtFrameInterval) {
        // Stored as given.
        this.broadcastHtFrameInterval = broadcastHtFrameInterval;
    }

    /**
     * 获取广播设备信息的广播帧间隔
     *
     * @return 广播设备信息的广播帧间隔
     */
    public int getBroadcastDeviceInfoFrameInterval() {
        // 0 on a new instance.
        return broadcastDeviceInfoFrameInterval;
    }

    /**
     * 设置广播设备信息的广播帧间隔
     *
     * @param broadcastDeviceInfoFrameInterval 广播设备信息的广播帧间隔
     */
    public void setBroadcastDeviceInfoFrameInterval(int broadcastDeviceInfoFrameInterval) {
        // Stored as given, with no link to the temperature and humidity frame interval.
        this.broadcastDeviceInfoFrameInterval = broadcastDeviceInfoFrameInterval;
    }

    /**
     * 获取存储数据的延时时间
     *
     * @return 存储数据的延时时间
     */
    public int getDelayedRecordingTime() {
        // 0 until its setter runs.
        return delayedRecordingTime;
    }

    /**
     * 设置存储数据的延时时间
     *
     * @param delayedRecordingTime 存储数据的延时时间
     */
    public void setDelayedRecordingTime(int delayedRecordingTime) {
        // Stored unchecked, independent of dataCollectionInterval.
        this.delayedRecordingTime = delayedRecordingTime;
    }

    /**
     * 获取存储数据的间隔
     *
     * @return 存储数据的间隔
     */
    public int getDataCollectionInterval() {
        // 0 on a new instance.
        return dataCollectionInterval;
    }

    /**
     * 设置存储数据的间隔
     *
     * @param dataCollectionInterval 存储数据的间隔
     */
    public void setDataCollectionInterval(int dataCollectionInterval) {
        // Stored as given; equals and hashCode both include this field.
        this.dataCollectionInterval = dataCollectionInterval;
    }

    /**
     * Lists the inherited fields first, then this class's fields. The labels for the probe flags
     * are printed as isAlarmTem1st and isAlarmTem2nd, not as the field names.
     */
    @Override
    public String toString() {
        return "IndustrialHtSensor{" +
                "macAddress='" + macAddress + '\'' +
                ", name='" + name + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", temperatureUnit=" + temperatureUnit +
                ", isOpenStorage=" + isOpenStorage +
                ", rssi=" + rssi +
                ", alarmMaxTemp1st=" + alarmMaxTemp1st +
                ", alarmMinTemp1st=" + alarmMinTemp1st +
                ", alarmMaxTemp2nd=" + alarmMaxTemp2nd +
                ", alarmMinTemp2nd=" + alarmMinTemp2nd +
                ", alarmMaxHumi=" + alarmMaxHumi +
                ", alarmMinHumi=" + alarmMinHumi +
                ", isAlarmTem1st=" + isAlarmTemp1st +
                ", isAlarmTem2nd=" + isAlarmTemp2nd +
                ", isAlarmHumidity=" + isAlarmHumidity +
                ", broadcastPower=" + broadcastPower +
                ", broadcastInterval=" + broadcastInterval +
                ", broadcastHtFrameInterval=" + broadcastHtFrameInterval +
                ", broadcastDeviceInfoFrameInterval=" + broadcastDeviceInfoFrameInterval +
                ", delayedRecordingTime=" + delayedRecordingTime +
                '}';
    }

    /**
     * Two sensors are equal only if they have the same runtime class, the superclass's equals
     * holds, and every field declared here matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // IndustrialHtSensor, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IndustrialHtSensor that = (IndustrialHtSensor) o;

        // Float.compare, unlike ==, treats NaN as equal to NaN and tells 0.0f apart from -0.0f, as
        // Float.equals does.
        if (Float.compare(that.alarmMaxTemp1st, alarmMaxTemp1st) != 0) return false;
        if (Float.compare(that.alarmMinTemp1st, alarmMinTemp1st) != 0) return false;
        if (Float.compare(that.alarmMaxTemp2nd, alarmMaxTemp2nd) != 0) return false;
        if (Float.compare(that.alarmMinTemp2nd, alarmMinTemp2nd) != 0) return false;
        // The remaining int and boolean fields are compared with plain equality, in declaration
        // order.
        if (alarmMaxHumi != that.alarmMaxHumi) return false;
        if (alarmMinHumi != that.alarmMinHumi) return false;
        if (isAlarmTemp1st != that.isAlarmTemp1st) return false;
        if (isAlarmTemp2nd != that.isAlarmTemp2nd) return false;
        if (isAlarmHumidity != that.isAlarmHumidity) return false;
        if (broadcastPower != that.broadcastPower) return false;
        if (broadcastInterval != that.broadcastInterval) return false;
        if (broadcastHtFrameInterval != that.broadcastHtFrameInterval) return false;
        if (broadcastDeviceInfoFrameInterval != that.broadcastDeviceInfoFrameInterval)
            return false;
        if (delayedRecordingTime != that.delayedRecordingTime) return false;
        return dataCollectionInterval == that.dataCollectionInterval;
    }

    /**
     * Starts from super.hashCode and folds in each field in the order equals checks them,
     * multiplying by 31 at every step. Int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both 0.0f and -0.0f fail the != test and hash to 0, and every other value hashes by its
        // bits. Equal objects still get equal hashes, because floats that Float.compare calls
        // equal have equal floatToIntBits.
        result = 31 * result + (alarmMaxTemp1st != +0.0f ? Float.floatToIntBits(alarmMaxTemp1st) : 0);
        result = 31 * result + (alarmMinTemp1st != +0.0f ? Float.floatToIntBits(alarmMinTemp1st) : 0);
        result = 31 * result + (alarmMaxTemp2nd != +0.0f ? Float.floatToIntBits(alarmMaxTemp2nd) : 0);
        result = 31 * result + (alarmMinTemp2nd != +0.0f ? Float.floatToIntBits(alarmMinTemp2nd) : 0);
        result = 31 * result + alarmMaxHumi;
        result = 31 * result + alarmMinHumi;
        // A true flag adds 1 and a false flag adds 0 before the next multiplication.
        result = 31 * result + (isAlarmTemp1st ? 1 : 0);
        result = 31 * result + (isAlarmTemp2nd ? 1 : 0);
        result = 31 * result + (isAlarmHumidity ? 1 : 0);
        result = 31 * result + broadcastPower;
        result = 31 * result + broadcastInterval;
        result = 31 * result + broadcastHtFrameInterval;
        result = 31 * result + broadcastDeviceInfoFrameInterval;
        result = 31 * result + delayedRecordingTime;
        result = 31 * result + dataCollectionInterval;
        return result;
    }
}
