/*
 * Provides one process-wide entry point that owns a scan manager and a connection manager, both
 * built from the application context. Every scan call is forwarded unchanged to ScanSensorManager.
 * Every connection, configuration and upgrade call is forwarded unchanged to ConnSensorManager,
 * which does all validation and state recording. getDeviceByAddress is the only method with its
 * own logic: it reads the shared BaseSensorContext.connectedMap, which this class never writes.
 */
package com.valnora.sensor.blev3.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.interfaces.inside.OnScanCallback;
import com.valnora.sensor.ble.interfaces.outside.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.valnora.sensor.ble.interfaces.outside.OnScanSensorResultListener;
import com.valnora.sensor.ble.manager.BaseScanSensorManager;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.blev3.interfaces.OnConnCallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置扫描和连接功能
 */
public final class MinewSensorCenterManager implements OnScanCallback, OnConnCallback {
    /**
     * Both managers are created once in the constructor and never replaced. The connection manager
     * is held only through the OnConnCallback interface.
     */
    private BaseScanSensorManager scanSensorManager;
    private OnConnCallback connSensorManager;
    /**
     * Refers to the static map in BaseSensorContext; this class only reads from it.
     */
    private ConcurrentHashMap<String, SensorModule> connectedMap = BaseSensorContext.connectedMap;

    private MinewSensorCenterManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        scanSensorManager = new ScanSensorManager(applicationContext);
        connSensorManager = new ConnSensorManager(applicationContext);
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MinewSensorCenterManager instance;

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore the argument. A null context on the first call throws a NullPointerException.
     */
    public static MinewSensorCenterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MinewSensorCenterManager.class) {
                if (instance == null) {
                    // Storing the application context rather than, for example, an Activity keeps
                    // the long-lived singleton from holding a short-lived context.
                    context = context instanceof Application ? context : context.getApplicationContext();
                    instance = new MinewSensorCenterManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void connect(SensorModule sensorModule) {
        connSensorManager.connect(sensorModule);
    }

    @Override
    public void disConnect(String address) {
        connSensorManager.disConnect(address);
    }

    @Override
    public void firmwareUpgrade(String address, byte[] bytes, OnFirmwareUpgradeListener listener) {
        connSensorManager.firmwareUpgrade(address, bytes, listener);
    }

    public SensorModule getDeviceByAddress(String macAddress) {
        // Null or empty input returns null before the lookup; ConcurrentHashMap.get would throw a
        // NullPointerException on a null key.
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        }
        // The key is used exactly as given, so its case must match the stored entry.
        return connectedMap.get(macAddress);
    }

    /**
     * Returns the same instance used by startScan and stopScan, so calls through it share that
     * scanner's state.
     */
    public BaseScanSensorManager getScanSensorManager() {
        return scanSensorManager;
    }

    @Override
    public void powerOff(String address, OnModifyConfigurationListener listener) {
        connSensorManager.powerOff(address, listener);
    }

    @Override
    public void readHtHistoryData(String address, OnReceiveDataListener<HtHistoryData> listener) {
        connSensorManager.readHtHistoryData(address, listener);
    }

    @Override
    public void reset(String address, OnModifyConfigurationListener listener) {
        connSensorManager.reset(address, listener);
    }

    @Override
    public void sendPassword(String address, String password) {
        connSensorManager.sendPassword(address, password);
    }

    @Override
    public void setBroadcastInterval(String address, int broadcastInterval, OnModifyConfigurationListener listener) {
        // Out-of-range values are rejected inside ConnSensorManager, which may call the listener
        // with false before this call returns.
        connSensorManager.setBroadcastInterval(address, broadcastInterval, listener);
    }

    @Override
    public void setBroadcastPower(String address, int broadcastPower, OnModifyConfigurationListener listener) {
        connSensorManager.setBroadcastPower(address, broadcastPower, listener);
    }

    @Override
    public void setDataCollectionInterval(String address, int dataCollectionInterval, OnModifyConfigurationListener listener) {
        connSensorManager.setDataCollectionInterval(address, dataCollectionInterval, listener);
    }

    @Override
    public void setDelayedRecordingTime(String address, int delayedRecordingTime, OnModifyConfigurationListener listener) {
        connSensorManager.setDelayedRecordingTime(address, delayedRecordingTime, listener);
    }

    @Override
    public void setHtAlarmValue(String address, boolean isFTemp, boolean isFHumidity,
                                float lowTemp, float highTemp, int lowHumidity, int highHumidity,
                                OnModifyConfigurationListener listener) {
        connSensorManager.setHtAlarmValue(address, isFTemp, isFHumidity, lowTemp, highTemp, lowHumidity, highHumidity, listener);
    }

    @Override
    public void setIndustrialHtAlarmValue(String address,
                                          boolean isTempHumidity, boolean isCO2, boolean isLowPower,
                                          float lowTemp1st, float highTemp1st, float lowTemp2nd, float highTemp2nd,
                                          int lowHumidity, int highHumidity, OnModifyConfigurationListener listener) {
        connSensorManager.setIndustrialHtAlarmValue(address, isTempHumidity, isCO2, isLowPower, lowTemp1st, highTemp1st,
                lowTemp2nd, highTemp2nd, lowHumidity, highHumidity, listener);
    }

    @Override
    public void setMultiBroadcastInterval(String address, int broadcastInterval, int calibrationBroadcastInterval, OnModifyConfigurationListener listener) {
        connSensorManager.setMultiBroadcastInterval(address, broadcastInterval, calibrationBroadcastInterval, listener);
    }

    @Override
    public void setOnConnStateListener(OnConnStateListener listener) {
        connSensorManager.setOnConnStateListener(listener);
    }

    @Override
    public void setOpenHistoryDataStore(String address, boolean isOpen, OnModifyConfigurationListener listener) {
        connSensorManager.setOpenHistoryDataStore(address, isOpen, listener);
    }

    @Override
    public void setSensorName(String address, String sensorName, OnModifyConfigurationListener listener) {
        connSensorManager.setSensorName(address, sensorName, listener);
    }

    @Override
    public void setTemperatureUnit(String address, boolean isC, OnModifyConfigurationListener listener) {
        connSensorManager.setTemperatureUnit(address, isC, listener);
    }

    @Override
    public void startScan(OnScanSensorResultListener listener) {
        // Scan results go to the given listener through ScanSensorManager.
        scanSensorManager.startScan(listener);
    }

    @Override
    public void stopScan() {
        scanSensorManager.stopScan();
    }
}
