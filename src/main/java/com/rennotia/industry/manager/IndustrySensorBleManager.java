/*
 * Gives apps one object for scanning and for talking to industrial temperature-humidity sensors.
 * Scan calls go to a ScanIndustrySensorManager, and connection, query and setting calls go to a
 * ConnIndustryManager; both are held for the life of the singleton. Apart from getInstance, no
 * method adds logic or state, so behaviour and threading are those of the delegates.
 */
package com.rennotia.industry.manager;

import android.content.Context;

import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.interfaces.OnConnCallback;
import com.rennotia.industry.interfaces.OnConnStateListener;
import com.rennotia.industry.interfaces.OnScanCallback;
import com.rennotia.industry.interfaces.OnScanSensorResultListener;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;

import java.util.List;

/**
 * Single entry point of the industrial sensor SDK. Every method only forwards to the scan manager
 * or the connection manager.
 */
public final class IndustrySensorBleManager implements OnScanCallback, OnConnCallback {

    /**
     * Both delegates are created once with the singleton, so scan and connection state live for the
     * whole process.
     */
    private OnScanCallback scanCallback = new ScanIndustrySensorManager();
    /**
     * Every connection, query and setting call below goes through this one instance.
     */
    private OnConnCallback connCallback = new ConnIndustryManager();

    /**
     * volatile lets the unsynchronized first check in getInstance see only a fully built instance,
     * with both delegate fields set.
     */
    private static volatile IndustrySensorBleManager instance;

    private IndustrySensorBleManager() {
    }

    public static IndustrySensorBleManager getInstance() {
        // Checked again inside the lock, so two threads racing past the first check still create a
        // single instance.
        if (instance == null) {
            synchronized (IndustrySensorBleManager.class) {
                if (instance == null) {
                    instance = new IndustrySensorBleManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void setDefaultScanTime(int defaultScanTime) {
        scanCallback.setDefaultScanTime(defaultScanTime);
    }

    @Override
    public void clearScanResult() {
        scanCallback.clearScanResult();
    }

    @Override
    public boolean isScanning() {
        return scanCallback.isScanning();
    }

    @Override
    public void startScan(Context context, int scanTime, OnScanSensorResultListener listener) {
        // scanTime is in milliseconds. The listener gets the sensors seen so far every second
        // while scanning, and once more when the scan stops, per OnScanSensorResultListener.
        scanCallback.startScan(context, scanTime, listener);
    }

    @Override
    public void startScan(Context context, OnScanSensorResultListener listener) {
        // This form takes no scan time; the value given to setDefaultScanTime is in milliseconds.
        scanCallback.startScan(context, listener);
    }

    @Override
    public void stopScan(Context context) {
        scanCallback.stopScan(context);
    }

    @Override
    public void connect(Context context, IndustrialHtSensor model) {
        connCallback.connect(context, model);
    }

    @Override
    public void connect(Context context, String macAddress) {
        connCallback.connect(context, macAddress);
    }

    @Override
    public void disConnect(String macAddress) {
        connCallback.disConnect(macAddress);
    }

    @Override
    public void firmwareUpgrade(String macAddress, byte[] firmwareData, OnFirmwareUpgradeListener listener) {
        // IndustrySensorOperate.firmwareUpgrade puts the image behind an 8-byte head and writes it
        // in 160-byte chunks. A 1000-byte image makes 1008 bytes, sent as six full chunks and one
        // of 48.
        connCallback.firmwareUpgrade(macAddress, firmwareData, listener);
    }

    @Override
    public void powerOff(String macAddress, OnModifyConfigurationListener listener) {
        // IndustrySensorOperate.powerOff sends domain 0x0e with value 0x01 and then clears
        // ConnContext.isNeedRetryConnect, as reset does with 0x00.
        connCallback.powerOff(macAddress, listener);
    }

    @Override
    public void queryDeviceInfoFrameAdvertisingParametersConfiguration(String macAddress, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> listener) {
        connCallback.queryDeviceInfoFrameAdvertisingParametersConfiguration(macAddress, listener);
    }

    @Override
    public void queryIndustryHTFrameAdvertisingParametersConfiguration(String macAddress, OnQueryResultListener<IndustryHtParametersConfiguration> listener) {
        connCallback.queryIndustryHTFrameAdvertisingParametersConfiguration(macAddress, listener);
    }

    @Override
    public void queryIndustryHTSensorConfiguration(String macAddress, OnQueryResultListener<IndustryHtSensorConfiguration> listener) {
        // The answer is read into an IndustryHtSensorConfiguration, which holds the sampling
        // interval and the alarm settings of each range.
        connCallback.queryIndustryHTSensorConfiguration(macAddress, listener);
    }

    @Override
    public void queryTemperatureUnit(String macAddress, OnQueryResultListener<Integer> listener) {
        connCallback.queryTemperatureUnit(macAddress, listener);
    }

    @Override
    public void readHtHistoryData(String macAddress, long startTimeStamp, long endTimeStamp, long liveTimeStamp, OnReceiveDataListener<HtHistoryData> listener) {
        // IndustrySensorOperate.readHtHistoryData packs the start, end and current time as
        // seconds, 4 little-endian bytes each, so each must fit in 32 bits.
        connCallback.readHtHistoryData(macAddress, startTimeStamp, endTimeStamp, liveTimeStamp, listener);
    }

    @Override
    public void reset(String macAddress, OnModifyConfigurationListener listener) {
        connCallback.reset(macAddress, listener);
    }

    @Override
    public void setDeviceInfoFrameAdvertisingParametersConfiguration(String macAddress, int advertisingInterval, int txPower, OnModifyConfigurationListener listener) {
        connCallback.setDeviceInfoFrameAdvertisingParametersConfiguration(macAddress, advertisingInterval, txPower, listener);
    }

    @Override
    public void setIndustryHTFrameAdvertisingParametersConfiguration(String macAddress, int advertisingInterval, int txPower, String name, OnModifyConfigurationListener listener) {
        // IndustrySensorOperate stores the name's byte length in one byte in front of the name,
        // and the interval as 4 little-endian bytes.
        connCallback.setIndustryHTFrameAdvertisingParametersConfiguration(macAddress, advertisingInterval, txPower, name, listener);
    }

    @Override
    public void setIndustryHTSensorConfiguration(String macAddress, List<HTSensorSettingData> htSensorSettingDataList, int samplingInterval, OnModifyConfigurationListener listener) {
        // Each list entry is one measurement range. IndustrySensorOperate writes the count into
        // bits 3-2 of the second data byte, so two ranges give 0x08, and a samplingInterval of 0
        // turns sampling off.
        connCallback.setIndustryHTSensorConfiguration(macAddress, htSensorSettingDataList, samplingInterval, listener);
    }

    @Override
    public void setOnConnStateListener(OnConnStateListener listener) {
        // Per OnConnStateListener, state changes arrive on the main thread.
        connCallback.setOnConnStateListener(listener);
    }

    @Override
    public void setSecretKey(String secretKey) {
        connCallback.setSecretKey(secretKey);
    }

    @Override
    public void setTemperatureUnit(String macAddress, boolean isCelsius, OnModifyConfigurationListener listener) {
        // IndustrySensorOperate sends 0 for Celsius and 1 for Fahrenheit as the one-byte value of
        // item 0x0c.
        connCallback.setTemperatureUnit(macAddress, isCelsius, listener);
    }
}
