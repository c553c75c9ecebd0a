package com.valnora.sensorKit.interfaces;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.inside.BaseConnCallback;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.valnora.sensorKit.bean.history.DoorHistoryData;

/**
 * Adds the per-device sensor operations to BaseConnCallback. Every method takes the device's
 * Bluetooth address as mac. Results arrive asynchronously through the listener that is passed in.
 * Temperature thresholds are floats and humidity thresholds are ints. The implementation scales
 * both by 100 before sending them. Read calls keep their listener in a single shared slot, so a
 * later read replaces the listener of an earlier one.
 */
public interface OnConnCallback extends BaseConnCallback {
    /**
     * 读取历史数据
     * @param mac 蓝牙地址
     * @param onReceiveHistoryDataListener 接收历史数据回调接口
     */
    void readHtHistoryData(String mac, OnReceiveDataListener<HtHistoryData> onReceiveHistoryDataListener);

    /**
     * 设置是否历史温湿度数据记录
     * @param mac 蓝牙地址
     * @param st 是否开启记录
     * @param onModifyConfigurationListener 修改配置回调接口
     */
    void setOpenHistoryDataStore(String mac, boolean st, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 设置温湿度报警阈值
     * @param mac 蓝牙地址
     * @param lowTemperature 低温阈值
     * @param highTemperature 高温阈值
     * @param lowHumidity 低湿度阈值
     * @param highHumidity 高湿度阈值
     * @param onModifyConfigurationListener 修改配置回调接口
     */
    void setHtAlarmValue(String mac, float lowTemperature, float highTemperature, int lowHumidity, int highHumidity, OnModifyConfigurationListener onModifyConfigurationListener);
    /**
     * 关闭温湿度报警
     * @param mac 蓝牙地址
     * @param onModifyConfigurationListener 修改配置回调接口
     */
    void setHtAlarmOff(String mac, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 恢复出厂设置
     * @param mac 蓝牙地址
     * @param onModifyConfigurationListener 修改配置回调接口
     */
    void reset(String mac, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 设置温度显示是否为华氏温度
     * @param mac 蓝牙地址
     * @param isF 是否为华氏温度
     * @param onModifyConfigurationListener 修改配置回调接口
     */
    void setTemperatureUnit(String mac, boolean isF, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 固件升级
     * @param mac 蓝牙地址
     * @param data 固件数据
     * @param onFirmwareUpgradeListener 固件升级回调接口
     */
    void firmwareUpgrade(String mac, byte[] data, OnFirmwareUpgradeListener onFirmwareUpgradeListener);

    /**
     * 读取门磁历史数据
     * @param mac 蓝牙地址
     * @param onReceiveDoorDataListener 接收门磁历史数据回调接口
     */
    void readDoorHistoryData(String mac, OnReceiveDataListener<DoorHistoryData> onReceiveDoorDataListener);
}
