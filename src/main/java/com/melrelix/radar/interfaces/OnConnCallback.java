package com.melrelix.radar.interfaces;

import android.content.Context;

import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.MillimeterWaveRadarSensor;
import com.melrelix.radar.bean.RadarMonitorAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.RadarSensor;
import com.melrelix.radar.enums.ColorTable;
import com.melrelix.radar.enums.PeopleCoordinateMonitorCommandKeys;
import com.melrelix.radar.enums.PeopleFlowMonitorCommandKeys;
import com.melrelix.radar.frames.RadarFirmwareType;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;

import java.util.Map;

/**
 * Connection and configuration operations for a radar sensor. Apart from the connect calls, each
 * operation names its device by MAC address, and results arrive through the listener passed in.
 */
public interface OnConnCallback {
    /**
     * 高精度毫米波雷达连接
     *
     * @param context {@link Context}
     * @param mac     连接设备的mac地址
     */
    void connect(Context context, String mac);

    /**
     * 高精度毫米波雷达连接
     *
     * @param context {@link Context}
     * @param sensor  连接设备的RadarSensor
     * @see RadarSensor
     */
    void connect(Context context, RadarSensor sensor);

    /**
     * Disconnects the device with this MAC address.
     */
    void disConnect(String mac);

    /**
     * Receives the connection state changes of connected devices.
     */
    void setOnConnStateListener(OnConnStateListener listener);

    /**
     * 设置密钥
     *
     * @param secretKey 密钥
     */
    void setSecretKey(String secretKey);

    /**
     * 有人检测配置项查询
     *
     * @param listener 查询结果 {@link RadarMonitorAdvertisingParametersConfiguration}
     */
    void queryRadarFrameAdvertisingParametersConfiguration(String mac, OnQueryResultListener<RadarMonitorAdvertisingParametersConfiguration> listener);

    /**
     * 有人检测配置
     */
    void setRadarFrameAdvertisingParametersConfiguration(String mac, int useBle5, int chargingAdvInterval, final OnModifyConfigurationListener listener);

    /**
     * 设备信息帧广播参数配置
     */
    void setDeviceInfoFrameAdvertisingParametersConfiguration(String mac, final int advInterval, final int advTxPower, final OnModifyConfigurationListener listener);

    /**
     * 设备信息帧配置参数查询
     *
     * @param listener 查询结果 {@link DeviceInfoAdvertisingParametersConfiguration}
     */
    void queryDeviceInfoFrameAdvertisingParametersConfiguration(String mac, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> listener);

    /**
     * 运动人数统计配置
     */
    void setRadarPeopleFlowMonitorConfiguration(String mac, Map<PeopleFlowMonitorCommandKeys, Object> configuration, OnModifyConfigurationListener listener);

    /**
     * 实时位置监测配置
     */
    void setRadarPeopleCoordinateMonitorConfiguration(String mac, Map<PeopleCoordinateMonitorCommandKeys, Object> configuration, OnModifyConfigurationListener listener);

    /**
     * 获取毫米波类型
     *
     * @param mac      mac地址
     * @param listener 查询结果返回 {@link  MillimeterWaveRadarSensor}
     */
    void queryMillimeterWaveRadarSensorType(String mac, OnQueryResultListener<MillimeterWaveRadarSensor> listener);

    /**
     * 氛围灯控制
     *
     * @param mac        mac地址
     * @param colorTable {@link ColorTable 灯光颜色}
     * @param brightness 灯光亮度
     * @param lightMode  灯光模式
     * @param onTimeS    亮灯时长（秒）
     * @param offTimeS   灭灯时长（秒）
     */
    void setLEDParameters(String mac, ColorTable colorTable, int brightness, int lightMode, int onTimeS, int offTimeS, OnModifyConfigurationListener listener);

    /**
     * 固件升级（空中升级），
     *
     * @param mac      mac地址
     * @param isMcu    是否MCU升级
     * @param blockLen 升级包的每一个block长度
     * @param data     固件数据
     * @param listener 升级结果
     */
    void firmwareUpgrade(String mac, boolean isMcu, int blockLen, byte[] data, OnFirmwareUpgradeListener listener);

    /**
     * 设备重启
     *
     * @param mac      mac地址
     * @param listener 结果反馈{@link OnModifyConfigurationListener}
     */
    void reset(String mac, OnModifyConfigurationListener listener);

    /**
     * 恢复出厂配置
     *
     * @param mac      mac地址
     * @param listener 结果反馈{@link OnModifyConfigurationListener}
     */
    void resetRadarFirmware(String mac, RadarFirmwareType resetType, OnModifyConfigurationListener listener);

    /**
     * 开启雷达自学习
     *
     * @param mac      mac地址
     * @param listener 结果反馈{@link OnModifyConfigurationListener}
     */
    void openRadarSelfLearning(String mac, OnModifyConfigurationListener listener);

    /**
     * 关机
     *
     * @param mac      mac地址
     * @param listener 结果反馈{@link OnModifyConfigurationListener}
     */
    void powerOff(String mac, OnModifyConfigurationListener listener);

}
