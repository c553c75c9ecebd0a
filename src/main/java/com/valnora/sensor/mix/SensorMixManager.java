package com.valnora.sensor.mix;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.interfaces.inside.ScanResultListener;
import com.valnora.sensor.ble.interfaces.outside.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.valnora.sensor.ble.interfaces.outside.OnScanSensorResultListener;
import com.valnora.sensor.ble.manager.BaseScanSensorManager;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.manager.LollipopScanner;
import com.valnora.sensor.ble.manager.OreoScanner;
import com.valnora.sensorKit.bean.history.DoorHistoryData;

import java.util.ArrayList;

/**
 * One entry point for the sensors that connect with a password: the v2 HT sensor (type 3) and
 * the door sensor (type 4) through the sensorKit manager, the v3 HT sensors and the industrial
 * HT sensors (types 30 to 34) through the blev3 manager. Scans run on both and are reported as one
 * list; every other call goes to the manager of the device's type.
 */
public final class SensorMixManager {
    private static volatile SensorMixManager instance;

    private final Context context;
    private final com.valnora.sensorKit.manager.MinewSensorCenterManager kitManager;
    private final com.valnora.sensor.blev3.manager.MinewSensorCenterManager v3Manager;

    /**
     * The latest list each family reported. Both are written and read on the main thread, where
     * the scan managers post their results.
     */
    private ArrayList<SensorModule> kitScanResult = new ArrayList<>();
    private ArrayList<SensorModule> v3ScanResult = new ArrayList<>();

    private SensorMixManager(Context context) {
        this.context = context.getApplicationContext();
        kitManager = com.valnora.sensorKit.manager.MinewSensorCenterManager.getInstance(this.context);
        v3Manager = com.valnora.sensor.blev3.manager.MinewSensorCenterManager.getInstance(this.context);
    }

    /**
     * Only the first call's context is used, reduced to the application context.
     */
    public static SensorMixManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorMixManager.class) {
                if (instance == null) {
                    instance = new SensorMixManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Types 3 and 4 belong to sensorKit. A device that is not being connected or connected is
     * treated as a blev3 device.
     */
    private boolean isKitDevice(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        SensorModule module = BaseSensorContext.connectionMap.get(mac);
        if (module == null) {
            module = BaseSensorContext.connectionMap.get(mac.toUpperCase());
        }
        return module != null && isKitType(module.getType());
    }

    private static boolean isKitType(int type) {
        return type == 3 || type == 4;
    }

    //=========================== Scan ============================

    /**
     * Scans for both families. The listener gets, once a second per family, a new list with the
     * sensors of both, on the main thread.
     */
    public void startScan(final OnScanSensorResultListener listener) {
        kitScanResult = new ArrayList<>();
        v3ScanResult = new ArrayList<>();
        kitManager.startScan(new OnScanSensorResultListener() {
            @Override
            public void onScanSensorResult(ArrayList<SensorModule> sensors) {
                kitScanResult = sensors;
                deliverScanResult(listener);
            }
        });
        v3Manager.startScan(new OnScanSensorResultListener() {
            @Override
            public void onScanSensorResult(ArrayList<SensorModule> sensors) {
                v3ScanResult = sensors;
                deliverScanResult(listener);
            }
        });
        // Both scan managers share one scanner, which keeps only the listener set last. Hand each
        // advertisement to both; each keeps only its own sensors.
        final BaseScanSensorManager kitScan = kitManager.getScanSensorManager();
        final BaseScanSensorManager v3Scan = v3Manager.getScanSensorManager();
        ScanResultListener both = new ScanResultListener() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                kitScan.onScanResult(device, rssi, scanRecord);
                v3Scan.onScanResult(device, rssi, scanRecord);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OreoScanner.getInstance().setScanResultListener(both);
        } else {
            LollipopScanner.getInstance(context).setScanResultListener(both);
        }
    }

    private void deliverScanResult(OnScanSensorResultListener listener) {
        ArrayList<SensorModule> all = new ArrayList<>(kitScanResult.size() + v3ScanResult.size());
        all.addAll(kitScanResult);
        all.addAll(v3ScanResult);
        listener.onScanSensorResult(all);
    }

    public void stopScan() {
        kitManager.stopScan();
        v3Manager.stopScan();
    }

    //=========================== Connection ============================

    public void connect(SensorModule sensorModule) {
        if (isKitType(sensorModule.getType())) {
            kitManager.connect(sensorModule);
        } else {
            v3Manager.connect(sensorModule);
        }
    }

    public void disConnect(String mac) {
        if (isKitDevice(mac)) {
            kitManager.disConnect(mac);
        } else {
            v3Manager.disConnect(mac);
        }
    }

    public void sendPassword(String mac, String password) {
        if (isKitDevice(mac)) {
            kitManager.sendPassword(mac, password);
        } else {
            v3Manager.sendPassword(mac, password);
        }
    }

    /**
     * The connected device with this address, or null. Both managers read the same map of
     * connected devices.
     */
    public SensorModule getDeviceByAddress(String mac) {
        SensorModule module = kitManager.getDeviceByAddress(mac);
        return module != null ? module : v3Manager.getDeviceByAddress(mac);
    }

    /**
     * One listener for the states of both families; it replaces any earlier one.
     */
    public void setOnConnStateListener(OnConnStateListener listener) {
        kitManager.setOnConnStateListener(listener);
        v3Manager.setOnConnStateListener(listener);
    }

    //=========================== Commands of both families ============================

    public void firmwareUpgrade(String mac, byte[] bytes, OnFirmwareUpgradeListener listener) {
        if (isKitDevice(mac)) {
            kitManager.firmwareUpgrade(mac, bytes, listener);
        } else {
            v3Manager.firmwareUpgrade(mac, bytes, listener);
        }
    }

    public void reset(String mac, OnModifyConfigurationListener listener) {
        if (isKitDevice(mac)) {
            kitManager.reset(mac, listener);
        } else {
            v3Manager.reset(mac, listener);
        }
    }

    /**
     * @param isCelsius true: Celsius, false: Fahrenheit
     */
    public void setTemperatureUnit(String mac, boolean isCelsius, OnModifyConfigurationListener listener) {
        if (isKitDevice(mac)) {
            kitManager.setTemperatureUnit(mac, !isCelsius, listener);
        } else {
            v3Manager.setTemperatureUnit(mac, isCelsius, listener);
        }
    }

    public void setOpenHistoryDataStore(String mac, boolean isOpen, OnModifyConfigurationListener listener) {
        if (isKitDevice(mac)) {
            kitManager.setOpenHistoryDataStore(mac, isOpen, listener);
        } else {
            v3Manager.setOpenHistoryDataStore(mac, isOpen, listener);
        }
    }

    //=========================== v2 HT (type 3) and door (type 4) ============================

    public void readHtHistoryData(String mac, OnReceiveDataListener<HtHistoryData> listener) {
        kitManager.readHtHistoryData(mac, listener);
    }

    public void readDoorHistoryData(String mac, OnReceiveDataListener<DoorHistoryData> listener) {
        kitManager.readDoorHistoryData(mac, listener);
    }

    /**
     * Temperatures in Celsius, humidities in percent.
     */
    public void setHtAlarmValue(String mac, float minTemperature, float maxTemperature,
                                int minHumidity, int maxHumidity, OnModifyConfigurationListener listener) {
        kitManager.setHtAlarmValue(mac, minTemperature, maxTemperature, minHumidity, maxHumidity, listener);
    }

    public void setHtAlarmOff(String mac, OnModifyConfigurationListener listener) {
        kitManager.setHtAlarmOff(mac, listener);
    }

    //=========================== v3 HT (types 30, 32) and industrial HT (33, 34) ============================

    public void readHtV3HistoryData(String mac, OnReceiveDataListener<HtHistoryData> listener) {
        v3Manager.readHtHistoryData(mac, listener);
    }

    public void powerOff(String mac, OnModifyConfigurationListener listener) {
        v3Manager.powerOff(mac, listener);
    }

    public void setHtAlarmValueV3(String mac, boolean isOpenTemperatureAlarm, boolean isOpenHumidityAlarm,
                                  float minTemperature, float maxTemperature, int minHumidity, int maxHumidity,
                                  OnModifyConfigurationListener listener) {
        v3Manager.setHtAlarmValue(mac, isOpenTemperatureAlarm, isOpenHumidityAlarm,
                minTemperature, maxTemperature, minHumidity, maxHumidity, listener);
    }

    public void setIndustrialHtAlarmValue(String mac, boolean isOpenTemp1stAlarm, boolean isOpenTemp2ndAlarm,
                                          boolean isOpenHumidityAlarm,
                                          float minTemp1st, float maxTemp1st, float minTemp2nd, float maxTemp2nd,
                                          int minHumidity, int maxHumidity, OnModifyConfigurationListener listener) {
        v3Manager.setIndustrialHtAlarmValue(mac, isOpenTemp1stAlarm, isOpenTemp2ndAlarm, isOpenHumidityAlarm,
                minTemp1st, maxTemp1st, minTemp2nd, maxTemp2nd, minHumidity, maxHumidity, listener);
    }

    public void setBroadcastInterval(String mac, int broadcastInterval, OnModifyConfigurationListener listener) {
        v3Manager.setBroadcastInterval(mac, broadcastInterval, listener);
    }

    public void setBroadcastPower(String mac, int broadcastPower, OnModifyConfigurationListener listener) {
        v3Manager.setBroadcastPower(mac, broadcastPower, listener);
    }

    public void setDataCollectionInterval(String mac, int dataCollectionInterval, OnModifyConfigurationListener listener) {
        v3Manager.setDataCollectionInterval(mac, dataCollectionInterval, listener);
    }

    public void setDelayedRecordingTime(String mac, int delayedRecordingTime, OnModifyConfigurationListener listener) {
        v3Manager.setDelayedRecordingTime(mac, delayedRecordingTime, listener);
    }

    /**
     * blev3 accepts broadcastInterval from 1000 to 60000 and calibrationBroadcastInterval from 100
     * to 5000; other values report false.
     */
    public void setMultiBroadcastInterval(String mac, int broadcastInterval, int calibrationBroadcastInterval,
                                          OnModifyConfigurationListener listener) {
        v3Manager.setMultiBroadcastInterval(mac, broadcastInterval, calibrationBroadcastInterval, listener);
    }

    /**
     * The name must be 1 to 8 characters; blev3 throws IllegalArgumentException otherwise.
     */
    public void setSensorName(String mac, String sensorName, OnModifyConfigurationListener listener) {
        v3Manager.setSensorName(mac, sensorName, listener);
    }
}
