/*
 * Keeps process-wide connection bookkeeping for BLE sensors in static concurrent maps keyed by
 * device address, and reports connection changes to one static listener on the main thread.
 * setSensorConnected marks an address complete and copies its module from connectionMap into
 * connectedMap. setSensorDisConnect tears the address down through disconnectSensor and then
 * reports Disconnect. disconnectSensor cancels pending main-thread posts for the address, asks
 * BaseBleManager to drop the link and its queued tasks, and removes the address from every map.
 */
package com.valnora.sensor.ble.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.interfaces.outside.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public class BaseSensorContext {
    /**
     * Steps of the per-device connection flow, stored as values in connectionStateMap; in this
     * class only STATE_CONNECT_COMPLETE is written and only STATE_OTA_UPGRADE is read.
     */
    public static final int STATE_CONNECTTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECT_AUTH = 3;
    public static final int STATE_VERIFYING_PASSWORD = 4;
    public static final int STATE_CONNECT_COMPLETE = 5;
    public static final int STATE_READ_HT_DATA = 6;
    public static final int STATE_OTA_UPGRADE = 7;
    public static final int STATE_SET_TEMPERATURE_UNIT = 8;
    public static final int STATE_SET_HT_TRIGGER_ALARM = 9;
    public static final int STATE_READ_DEVICE_INFO = 11;
    public static final int STATE_HISTORY_DATA_STORE = 12;
    public static final int STATE_RESET = 13;
    public static final int STATE_READ_DOOR_HISTORY = 14;
    public static final int STATE_SET_SENSOR_NAME = 15;
    public static final int STATE_SET_INDUSTRIAL_HT_ALARM = 16;
    public static final int STATE_SET_BROADCAST_POWER = 17;
    public static final int STATE_SET_BROADCAST_INTERVAL = 18;
    public static final int STATE_SET_DELAYED_RECORDING_TIME = 19;
    public static final int STATE_POWER_OFF = 20;
    public static final int STATE_SET_COLLECTION_INTERVAL = 21;

    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    protected BaseSensorContext() {

    }

    /**
     * 传感器连接上
     */
    public static void setSensorConnected(final String address) {
        if (sOnConnStateListener != null) {
            // Handler matches tokens by reference, so tagging this post with the interned address
            // lets disconnectSensor, which interns the same string, cancel it before it runs; the
            // current uptime queues it like a plain post.
            sHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.ConnectComplete);
                }
            }, address.intern(), SystemClock.uptimeMillis());
        }
        // connectionMap must already hold this address, because ConcurrentHashMap.put rejects a
        // null module with NullPointerException, and by then the state entry has already been
        // written.
        connectionStateMap.put(address, STATE_CONNECT_COMPLETE);
        SensorModule module = connectionMap.get(address);
        connectedMap.put(address, module);
    }

    /**
     * 断开连接
     */
    public static void setSensorDisConnect(final String address) {
        // Null or empty addresses are ignored, so there is no teardown and no Disconnect report.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Log.e("ConnSensorManager", address + " 连接断开");
        disconnectSensor(address);
        if (sOnConnStateListener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.Disconnect);
                }
            });
        }
    }

    /**
     * 断开传感器连接
     */
    public static void disconnectSensor(String deviceMac) {
        // A null deviceMac passes a null token, and Handler then removes every pending post on
        // sHandler, not only this device's.
        LogUtil.e("ConnSensorManager", "SensorSend disconnect " + deviceMac);
        // This drops the pending posts queued for this device on the shared handler. The
        // Disconnect post in setSensorDisConnect comes after this call, so it survives.
        sHandler.removeCallbacksAndMessages(deviceMac == null ? null : deviceMac.intern());
        BaseBleManager.getInstance().disconnectDevice(deviceMac);
        connectionMap.remove(deviceMac);
        connectedMap.remove(deviceMac);
        // This address's state is removed before the check below, so a device that drops
        // mid-upgrade does not keep the firmware listener alive on its own account.
        connectionStateMap.remove(deviceMac);
        modifyConfigurationListenerMap.remove(deviceMac);
        BaseBleManager.getInstance().removeDeviceTask(deviceMac);
        // The firmware listener is global and is cleared unless another device is still upgrading.
        if (!connectionStateMap.containsValue(STATE_OTA_UPGRADE)) {
            sOnFirmwareUpgradeListener = null;
        }
    }


    // 存放当前连接成功的对象
    public static final ConcurrentHashMap<String, SensorModule> connectionMap = new ConcurrentHashMap<>();
    // 连接流程状态
    public static final ConcurrentHashMap<String, Integer> connectionStateMap = new ConcurrentHashMap<>();
    // 存放当前完成连接流程的设备
    public static final ConcurrentHashMap<String, SensorModule> connectedMap = new ConcurrentHashMap<>();
    // 存放正在修改配置的设备
    public static final ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigurationListenerMap = new ConcurrentHashMap<>();

    // 连接状态回调
    public static OnConnStateListener sOnConnStateListener;
    // 固件升级状态回调
    public static OnFirmwareUpgradeListener sOnFirmwareUpgradeListener;
}
