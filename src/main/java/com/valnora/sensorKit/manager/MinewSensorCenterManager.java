/*
 * Single entry point that puts scanning and connection operations behind one object. getInstance
 * builds one instance from the application context. startScan and stopScan go to a
 * ScanSensorManager, and each connection method here is passed unchanged to a ConnSensorManager,
 * which holds the per-device state and does the work. getDeviceByAddress reads the
 * connected-device map in BaseSensorContext, not the connection map that ConnSensorManager fills
 * while connecting.
 */
package com.valnora.sensorKit.manager;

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
import com.valnora.sensorKit.bean.history.DoorHistoryData;
import com.valnora.sensorKit.interfaces.OnConnCallback;

import java.util.concurrent.ConcurrentHashMap;

public final class MinewSensorCenterManager implements OnScanCallback, OnConnCallback {
    /**
     * volatile, so that a thread passing the unlocked first check sees a fully built instance.
     */
    private volatile static MinewSensorCenterManager instance;

    /**
     * The same map object as BaseSensorContext.connectedMap, so it reflects devices that other
     * code adds or removes.
     */
    private ConcurrentHashMap<String, SensorModule> connectedMap = BaseSensorContext.connectedMap;
    private BaseScanSensorManager scanSensorManager;
    /**
     * Typed as the interface, but the constructor always supplies a ConnSensorManager.
     */
    private OnConnCallback connSensorManager;

    private MinewSensorCenterManager(Context context) {
        // Only the application context is kept and passed to both managers.
        context = context.getApplicationContext();
        scanSensorManager = new ScanSensorManager(context);
        connSensorManager = new ConnSensorManager(context);
    }

    /**
     * The context matters only on the first call. Later calls return the existing instance,
     * whatever context they pass.
     */
    public static MinewSensorCenterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MinewSensorCenterManager.class) {
                if (instance == null) {
                    if (!(context instanceof Application)) {
                        context = context.getApplicationContext();
                    }
                    instance = new MinewSensorCenterManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the same manager that startScan and stopScan delegate to.
     */
    public BaseScanSensorManager getScanSensorManager() {
        return scanSensorManager;
    }

    //=========================== ScanContext ============================
    @Override
    public void startScan(OnScanSensorResultListener onScanSensorResultListener) {
        scanSensorManager.startScan(onScanSensorResultListener);
    }

    @Override
    public void stopScan() {
        scanSensorManager.stopScan();
    }

    //==========================  ConnContext ============================
    @Override
    public void connect(SensorModule sensorModule) {
        // Delegation only. Address case, state and listeners are all handled in ConnSensorManager.
        connSensorManager.connect(sensorModule);
    }

    @Override
    public void disConnect(String mac) {
        connSensorManager.disConnect(mac);
    }

    @Override
    public void sendPassword(String mac, String password) {
        connSensorManager.sendPassword(mac, password);
    }

    @Override
    public void setHtAlarmValue(String mac, float lowTemperature, float highTemperature, int lowHumidity, int highHumidity, OnModifyConfigurationListener onModifyConfigurationListener) {
        connSensorManager.setHtAlarmValue(mac, lowTemperature, highTemperature, lowHumidity, highHumidity, onModifyConfigurationListener);
    }

    @Override
    public void setHtAlarmOff(String mac, OnModifyConfigurationListener onModifyConfigurationListener) {
        connSensorManager.setHtAlarmOff(mac, onModifyConfigurationListener);
    }

    @Override
    public void reset(String mac, OnModifyConfigurationListener onModifyConfigurationListener) {
        connSensorManager.reset(mac, onModifyConfigurationListener);
    }

    @Override
    public void readHtHistoryData(String mac, OnReceiveDataListener<HtHistoryData> onReceiveDataListener) {
        connSensorManager.readHtHistoryData(mac, onReceiveDataListener);
    }

    @Override
    public void readDoorHistoryData(String mac, OnReceiveDataListener<DoorHistoryData> onReceiveDataListener) {
        connSensorManager.readDoorHistoryData(mac, onReceiveDataListener);
    }

    @Override
    public void setOpenHistoryDataStore(String mac, boolean st, OnModifyConfigurationListener onModifyConfigurationListener) {
        connSensorManager.setOpenHistoryDataStore(mac, st, onModifyConfigurationListener);
    }

    @Override
    public void setOnConnStateListener(OnConnStateListener onConnStateListener) {
        connSensorManager.setOnConnStateListener(onConnStateListener);
    }

    @Override
    public void setTemperatureUnit(String mac, boolean isF, OnModifyConfigurationListener onModifyConfigurationListener) {
        connSensorManager.setTemperatureUnit(mac, isF, onModifyConfigurationListener);
    }

    @Override
    public void firmwareUpgrade(String mac, byte[] bytes, OnFirmwareUpgradeListener onFirmwareUpgradeListener) {
        connSensorManager.firmwareUpgrade(mac, bytes, onFirmwareUpgradeListener);
    }

    /**
     * 获取当前已连接设备中的指定设备对象
     * @param mac 设备 mac 地址
     * @return 设备模块
     */
    public SensorModule getDeviceByAddress (String mac) {
        // A null or empty address returns null without a lookup. Otherwise the key must match the
        // stored case exactly, because nothing is upper-cased here.
        if(TextUtils.isEmpty(mac)) return null;
        return connectedMap.get(mac);
    }
}
