package com.valnora.sensor.blev3.interfaces;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.inside.BaseConnCallback;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;

/**
 * Device operations, each addressed by a mac string. Every method returns void, and the outcome
 * arrives only through the listener argument. Intervals are given in seconds.
 * setMultiBroadcastInterval sets the interval of one broadcast packet, chosen by index.
 * setHtAlarmValue takes whole-number humidity limits. setIndustrialHtAlarmValue takes the ranges
 * of both temperature probes and a whole-number humidity range, each with its own switch.
 * readHtHistoryData delivers HtHistoryData records to the listener.
 */
public interface OnConnCallback extends BaseConnCallback {

    /**
     * 固件升级
     *
     * @param mac            mac
     * @param bytes          升级包
     * @param onFOTAListener 升级的回调
     */
    void firmwareUpgrade(String mac, byte[] bytes, OnFirmwareUpgradeListener onFOTAListener);

    /**
     * 恢复出厂设置
     *
     * @param mac                             mac
     * @param onModifyConfigurationListener 配置设置的回调
     */
    void reset(String mac, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 关机
     *
     * @param mac                     mac
     * @param onPowerOffConfigListener 配置设置的回调
     */
    void powerOff(String mac, OnModifyConfigurationListener onPowerOffConfigListener);

    /**
     * 设置温湿度采集间隔
     *
     * @param mac                 mac
     * @param dataCollectionSeconds 间隔（秒）
     * @param listener            配置设置的回调
     */
    void setDataCollectionInterval(String mac, int dataCollectionSeconds, OnModifyConfigurationListener listener);

    /**
     * 设置广播间隔
     *
     * @param mac                 mac
     * @param broadIntervalSeconds 间隔（秒）
     * @param listener            配置设置的回调
     */
    void setBroadcastInterval(String mac, int broadIntervalSeconds, OnModifyConfigurationListener listener);

    /**
     * 设置指定广播包的广播间隔
     *
     * @param mac                 mac
     * @param broadIntervalSeconds 间隔（秒）
     * @param index               广播包序号
     * @param listener            配置设置的回调
     */
    void setMultiBroadcastInterval(String mac, int broadIntervalSeconds, int index, OnModifyConfigurationListener listener);

    /**
     * 设置广播发射功率
     *
     * @param mac            mac
     * @param broadcastPower 发射功率
     * @param listener       配置设置的回调
     */
    void setBroadcastPower(String mac, int broadcastPower, OnModifyConfigurationListener listener);

    /**
     * 设置设备名称
     *
     * @param mac      mac
     * @param newValue 名称
     * @param listener 配置设置的回调
     */
    void setSensorName(String mac, String newValue, OnModifyConfigurationListener listener);


    /**
     * 是否打开历史数据存储功能
     *
     * @param mac      mac
     * @param enable   是否打开历史数据存储功能
     * @param listener 配置设置的回调
     */
    void setOpenHistoryDataStore(String mac, boolean enable, OnModifyConfigurationListener listener);


    /**
     * 设置延时记录
     *
     * @param mac      mac
     * @param value    延时记录时间
     * @param listener 配置设置的回调
     */
    void setDelayedRecordingTime(String mac, int value, OnModifyConfigurationListener listener);


    /**
     * 设置温湿度报警值
     *
     * @param mac                     mac
     * @param isOpenTemperatureWarn   是否打开温度警告
     * @param isOpenHumidityWarn      是否打开湿度警告
     * @param lowerLimitTemperature   温度低报警
     * @param upLimitTemperature      温度高报警
     * @param lowerLimitHumidity      湿度低报警
     * @param upLimitHumidity         湿度高报警
     * @param onModifyConfigurationListener 配置设置的回调
     */
    void setHtAlarmValue(String mac, boolean isOpenTemperatureWarn, boolean isOpenHumidityWarn, float lowerLimitTemperature, float upLimitTemperature, int lowerLimitHumidity, int upLimitHumidity, OnModifyConfigurationListener onModifyConfigurationListener);


    /**
     * 设置温度单位
     *
     * @param mac        mac
     * @param isTempUnit 温度单位
     * @param listener   配置设置的回调
     */
    void setTemperatureUnit(String mac, boolean isTempUnit, OnModifyConfigurationListener listener);


    /**
     * 设置工业温湿度报警值
     *
     * @param mac                           mac
     * @param isOpenTemp1stWarn             是否打开第一个温度探头警告功能
     * @param isOpenTemp2ndWarn             是否打开第二个温度探头警告功能
     * @param isOpenHumidityWarn            是否打开湿度警告功能
     * @param lowerLimitTemp1st             第一个温度探头低报警
     * @param upLimitTemp1st                第一个温度探头高报警
     * @param lowerLimitTemp2nd             第二个温度探头低报警
     * @param upLimitTemp2nd                第二个温度探头高报警
     * @param lowerLimitHumidity            湿度低报警
     * @param upLimitHumidity               湿度高报警
     * @param onModifyConfigurationListener 配置设置的回调
     */
    void setIndustrialHtAlarmValue(String mac, boolean isOpenTemp1stWarn, boolean isOpenTemp2ndWarn, boolean isOpenHumidityWarn,
                                   float lowerLimitTemp1st, float upLimitTemp1st, float lowerLimitTemp2nd,
                                   float upLimitTemp2nd, int lowerLimitHumidity, int upLimitHumidity,
                                   OnModifyConfigurationListener onModifyConfigurationListener);


    /**
     * 读取温湿度传感器历史数据
     *
     * @param mac      mac
     * @param listener 历史数据的回调
     */
    void readHtHistoryData(String mac, OnReceiveDataListener<HtHistoryData> listener);
}
