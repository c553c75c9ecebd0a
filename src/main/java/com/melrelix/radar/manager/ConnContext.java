/*
 * Holds process-wide BLE connection state as static fields shared by the radar manager classes: a
 * per-address map of STATE_ codes, per-key listener maps, retry counters and flags, and a
 * main-looper Handler that delivers callbacks. NewProtocolNotifyDataDispatcher reads
 * connectionStateMap to choose how an incoming notification is handled, so each state stored here
 * selects a handler. setIndustrySensorConnected marks an address as working and cancels
 * connRunnable. setIndustrySensorDisConnect tears the link down through disconnectIndustrySensor
 * and then reports Disconnect. Every field is static and most are mutable, so all callers read and
 * change one shared copy.
 */
package com.melrelix.radar.manager;

import android.os.Handler;
import android.os.Looper;

import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.MillimeterWaveRadarSensor;
import com.melrelix.radar.bean.RadarMonitorAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.RadarPeopleCoordinateMonitorParametersConfiguration;
import com.melrelix.radar.bean.RadarPeopleFlowMonitorParametersConfiguration;
import com.melrelix.radar.bean.RadarSensor;
import com.melrelix.radar.enums.MSensorConnectionState;
import com.melrelix.radar.interfaces.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接上下文, 用于存储相关数据
 */
public final class ConnContext {
    public static final String TAG = "ConnContext";
    // region 连接状态定义
    public static final int STATE_CONNECTTING = 1;
    /**
     * Chained from STATE_CONNECTTING, so this is 2 and STATE_CONNECT_AUTH is 3. The codes 4, 6, 8
     * to 10, 18 and 19 are not assigned in this class.
     */
    public static final int STATE_CONNECTED = STATE_CONNECTTING + 1; // 蓝牙连接成功
    public static final int STATE_CONNECT_AUTH = STATE_CONNECTED + 1; //蓝牙密钥验证
    public static final int STATE_CONNECT_COMPLETE = 5; // 蓝牙连接正常工作
    public static final int STATE_OTA_UPGRADE = 7;
    public static final int STATE_SET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS = 11;
    public static final int STATE_GET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS = 12;
    public static final int STATE_SET_RADAR_MONITOR_FRAME_ADVERTISING_PARAMETERS = 13;
    public static final int STATE_GET_RADAR_MONITOR_FRAME_ADVERTISING_PARAMETERS = 14;
    public static final int STATE_GET_RADAR_FIRMWARE_TYPE = 15;
    public static final int STATE_SET_RADAR_SENSOR_PARAMETERS = 16;
    public static final int STATE_SET_LED = 17;
    public static final int STATE_RESET = 20;
    public static final int STATE_POWER_OFF = 21;
    public static final int STATE_RESET_RADAR = 22;
    public static final int STATE_SELF_LEARNING_RADAR = 23;
    // endregion
    public static final Handler sHandler = new Handler(Looper.getMainLooper());
    public static final int CONNECT_TIME = 20 * 1000;

    public static OnFirmwareUpgradeListener onFirmwareUpgradeListener;
    public static OnConnStateListener mOnConnStateListener;
    // ble random seed salt
    public static byte[] rngData = new byte[8];

    /**
     * 连接状态映射表，key是MAC, value = ConnState
     */
    public static final ConcurrentHashMap<String, Integer> connectionStateMap = new ConcurrentHashMap<>();
    /**
     * Concurrent maps let BLE callback threads and the main thread read and write entries without
     * outside locking. Each map keeps one value per String key, so a second put for the same key
     * replaces the earlier sensor or listener.
     */
    public static final ConcurrentHashMap<String, RadarSensor> connectionMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigurationListenerMap = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, OnReceiveDataListener<HtHistoryData>> htHistoryDataListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<Integer>> getTemperatureUnitListenerMap = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration>>
            queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<RadarMonitorAdvertisingParametersConfiguration>>
            queryRadarMonitorFrameAdvertisingParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<RadarPeopleFlowMonitorParametersConfiguration>>
            queryRadarPeopleFlowMonitorParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<RadarPeopleCoordinateMonitorParametersConfiguration>>
            queryRadarPeopleCoordinateMonitorParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<MillimeterWaveRadarSensor>>
            queryRadarFirmwareTypeListenerMap = new ConcurrentHashMap<>();

    /**
     * 记录当前连接的工业星类型的设备
     */
    public static RadarSensor industrialHtSensorModel = null;

    /**
     * 当前连接的地址
     */
    public static String connectedMacAddress = null;

    /**
     * 连接重试的次数
     */
    public static int RETRY_COUNT = 0;

    /**
     * 要求的连接重试的次数，默认2次
     */
    public static int MAX_RETRY_COUNT_LIMIT = 2;

    /**
     * 是否是等待连接，重连接成功以后，判断是回调出去，还是进行服务发现
     */
    public static Boolean isNeedRetryConnect = false;

    /**
     * Cleared together with isEnableNotify and isNeedRetryConnect whenever
     * disconnectIndustrySensor runs.
     */
    public static boolean isDiscoverServices = false;

    public static boolean isEnableNotify = false;

    /**
     * 连接超时回调，重置重试次数并断开当前连接
     */
    public static Runnable connRunnable = new Runnable() {
        // Does nothing when connectedMacAddress is null. Otherwise RETRY_COUNT returns to 0 before
        // the link is torn down and Disconnect is reported. setIndustrySensorConnected and
        // disconnectIndustrySensor both remove this runnable from sHandler, so either one cancels
        // a pending post of it.
        @Override
        public void run() {
            if (connectedMacAddress != null) {
                resetRetryCount();
                setIndustrySensorDisConnect(connectedMacAddress);
            }
        }
    };


    /**
     * 连接成功
     */
    public static void setIndustrySensorConnected(String macAddress) {
        // Cancels a pending connRunnable so the timeout cannot disconnect a link that has just
        // completed.
        sHandler.removeCallbacks(connRunnable);
        if (ConnContext.mOnConnStateListener != null) {
            // The listener runs later on the main looper, not on the calling thread. If no
            // listener is set, nothing is sent, but the state below is still recorded.
            sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.ConnectComplete));
        }
        // Stored under the address exactly as passed in. dispatchData looks entries up by the
        // upper-cased address, so keys must be upper case for notifications to find this state.
        connectionStateMap.put(macAddress, STATE_CONNECT_COMPLETE);
    }


    public static void disconnectIndustrySensor(String macAddress) {
        LogUtil.d(TAG, "invoke disconnectCellular " + macAddress);
        isNeedRetryConnect = false;//只要断开就不让重连接了
        isDiscoverServices = false;
        isEnableNotify = false;
        // Flags and the timeout are cleared before the disconnect request. Removing the state
        // entry means later notifications for this address reach dispatchData with no state.
        sHandler.removeCallbacks(connRunnable);
        BaseBleManager.getInstance().disconnectDevice(macAddress);
        connectionStateMap.remove(macAddress);
        BaseBleManager.getInstance().removeRequests(macAddress);
    }

    /**
     * 连接断开
     */
    public static void setIndustrySensorDisConnect(String macAddress) {
        LogUtil.d(TAG, "invoke setCellularDisConnect " + macAddress);
        // The Disconnect notice below is posted only after all the disconnect work has run, and
        // only when a listener is set.
        disconnectIndustrySensor(macAddress);
        if (ConnContext.mOnConnStateListener != null) {
            sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.Disconnect));
        }
    }

    /**
     * MAX_RETRY_COUNT_LIMIT is left as it is; only the counter and the retry flag go back to their
     * defaults.
     */
    public static void resetRetryCount() {
        RETRY_COUNT = 0;
        isNeedRetryConnect = false;
    }
}
