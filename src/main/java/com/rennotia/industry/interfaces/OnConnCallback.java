package com.rennotia.industry.interfaces;

import android.content.Context;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;

import java.util.List;

/**
 * Contract for talking to connected industrial temperature-humidity sensors. Apart from the
 * connect overloads and the two setters, every operation names its sensor by MAC address string
 * and reports its outcome only through the listener passed in, since nothing is returned.
 * setTemperatureUnit takes true for Celsius, while queryTemperatureUnit reports the unit as an
 * Integer. readHtHistoryData takes the start and end of the requested period and the current time,
 * with start < end <= current. The units of the advertising interval and tx power in the two
 * advertising setters come from the implementation. setIndustryHTSensorConfiguration also takes
 * the sampling interval, 0 for off.
 */
public interface OnConnCallback {
    /**
     * 连接行业温湿度蓝牙传感器
     * @param context 上下文对象
     * @param model 要连接的蓝牙传感器对象
     */
    void connect(Context context, IndustrialHtSensor model);

    /**
     * 连接行业温湿度蓝牙传感器
     * @param context 上下文对象
     * @param macAddress 要连接的蓝牙传感器MAC地址
     */
    void connect(Context context, String macAddress);

    /**
     * 断开指定MAC地址的温湿度传感器
     * @param macAddress  温湿度传感器MAC地址
     */
    void disConnect(String macAddress);

    /**
     * 温湿度蓝牙Tag开始OTA升级
     * @param device  温湿度传感器MAC地址
     * @param firmwareData  升级的固件数据
     * @param onFirmwareUpgradeListener OTA升级结果回调
     */
    void firmwareUpgrade(String device, byte[] firmwareData, OnFirmwareUpgradeListener onFirmwareUpgradeListener);

    /**
     * 温湿度蓝牙Tag 关机
     * @param device 温湿度传感器MAC地址
     * @param onModifyConfigurationListener 关机结果回调
     */
    void powerOff(String device, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 查询deviceInfo FrameAdvertising
     * @param device 温湿度传感器MAC地址
     * @param onQueryResultListener 查询结果回调
     */
    void queryDeviceInfoFrameAdvertisingParametersConfiguration(String device, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> onQueryResultListener);

    /**
     * 查询温湿度FrameAdvertising
     * @param device 温湿度传感器MAC地址
     * @param onQueryResultListener 查询结果回调
     */
    void queryIndustryHTFrameAdvertisingParametersConfiguration(String device, OnQueryResultListener<IndustryHtParametersConfiguration> onQueryResultListener);

    /**
     * 查询传感器配置参数
     * @param device 温湿度传感器MAC地址
     * @param onQueryResultListener 查询结果回调
     */
    void queryIndustryHTSensorConfiguration(String device, OnQueryResultListener<IndustryHtSensorConfiguration> onQueryResultListener);

    /**
     * 获取温度单位
     * @param device  温湿度传感器MAC地址
     * @param onQueryResultListener 温度单位查询回调
     */
    void queryTemperatureUnit(String device, OnQueryResultListener<Integer> onQueryResultListener);

    /**
     * 查询周期历史数据
     * @param device 温湿度传感器MAC地址
     * @param startTimeStamp 开始查找数据的时间戳
     * @param endTimeStamp 结束查找数据的时间戳
     * @param liveTimeStamp 当前时间戳
     * @param onReceiveDataListener 数据获取监听
     */
    void readHtHistoryData(String device, long startTimeStamp, long endTimeStamp, long liveTimeStamp,
                           OnReceiveDataListener<HtHistoryData> onReceiveDataListener);

    /**
     * 恢复出厂设置
     * @param device 温湿度传感器MAC地址
     * @param onModifyConfigurationListener 恢复出厂设置结果回调
     */
    void reset(String device, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 修改deviceInfo FrameAdvertising配置
     * @param device 温湿度传感器MAC地址
     * @param onModifyConfigurationListener 修改广播配置结果回调
     */
    void setDeviceInfoFrameAdvertisingParametersConfiguration(String device, int advertisingInterval, int txPower, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 修改温湿度FrameAdvertising配置
     * @param device  温湿度传感器MAC地址
     * @param onModifyConfigurationListener 修改结果回调
     */
    void setIndustryHTFrameAdvertisingParametersConfiguration(String device, int advertisingInterval, int txPower, String name, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 修改配置参数
     * @param device 温湿度传感器MAC地址
     * @param htSensorSettingDataList 要设置的传感器参数列表
     * @param samplingInterval 数采间隔，0 为关闭
     * @param onModifyConfigurationListener 修改配置参数结果回调
     */
    void setIndustryHTSensorConfiguration(String device, List<HTSensorSettingData> htSensorSettingDataList, int samplingInterval, OnModifyConfigurationListener onModifyConfigurationListener);

    /**
     * 设置监听连接状态
     * @param onConnStateListener 连接状态回调
     */
    void setOnConnStateListener(OnConnStateListener onConnStateListener);

    /**
     * 设置连接密码
     * @param password 密码
     */
    void setSecretKey(String password);

    /**
     * 修改温度单位
     * @param device 温湿度传感器MAC地址
     * @param temperatureCelsiusUnit 是否使用摄氏度
     * @param onModifyConfigurationListener 修改温度单位结果回调
     */
    void setTemperatureUnit(String device, boolean temperatureCelsiusUnit, OnModifyConfigurationListener onModifyConfigurationListener);
}
