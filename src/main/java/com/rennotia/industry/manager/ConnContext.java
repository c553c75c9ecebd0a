/*
 * Holds shared, static connection state for the industrial sensors and the steps that mark a
 * sensor connected or disconnected. Per-address maps keep connection states, sensors and the
 * listener waiting for each kind of result. Flags such as isDiscoverServices and isEnableNotify,
 * the retry counters and connectedMacAddress are single statics, so they describe one connection
 * at a time. connRunnable cancels a connection that has not finished: setIndustrySensorConnected
 * removes it, and when it runs instead it disconnects connectedMacAddress and reports Disconnect.
 * Listener calls are posted to the main looper.
 */
package com.rennotia.industry.manager;

import android.os.Handler;
import android.os.Looper;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.enums.MSensorConnectionState;
import com.rennotia.industry.interfaces.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.melrelix.radar.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public final class ConnContext {
    public static final String TAG = "ConnContext";

    /**
     * 连接中
     */
    public static final int STATE_CONNECTTING = 1;

    /**
     * 蓝牙已经连接
     */
    public static final int STATE_CONNECTED = 2;

    /**
     * 连接认证
     */
    public static final int STATE_CONNECT_AUTH = 3;


    public static final int STATE_VERIFYING_PASSWORD = 4;

    /**
     * 连接成功
     */
    public static final int STATE_CONNECT_COMPLETE = 5;

    public static final int STATE_OTA_UPGRADE = 7;

    /**
     * 获取历史数据中
     */
    public static final int STATE_GET_HT_HISTORY_DATA = 8;

    public static final int STATE_SET_TEMPERATURE_UNIT = 9;

    public static final int STATE_GET_TEMPERATURE_UNIT = 10;

    public static final int STATE_SET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS = 11;
    public static final int STATE_GET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS = 12;

    public static final int STATE_SET_INDUSTRY_HT_FRAME_ADVERTISING_PARAMETERS = 13;

    public static final int STATE_GET_INDUSTRY_HT_FRAME_ADVERTISING_PARAMETERS = 14;


    public static final int STATE_SET_INDUSTRY_HT_SENSOR_CONFIGURATION = 15;



    public static final int STATE_GET_INDUSTRY_HT_SENSOR_CONFIGURATION = 16;


    /**
     * 重置
     */
    public static final int STATE_RESET = 20;

    /**
     * 关机
     */
    public static final int STATE_POWER_OFF = 21;



    /**
     * 20 seconds, in milliseconds.
     */
    public static final int CONNECT_TIME = 20 * 1000;

    public static byte[] rngData = new byte[8];



    public static OnConnStateListener mOnConnStateListener;

    public static OnFirmwareUpgradeListener onFirmwareUpgradeListener;
    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the STATE_ values above per address; setIndustrySensorConnected writes
     * STATE_CONNECT_COMPLETE and disconnectIndustrySensor removes the entry.
     */
    public static final ConcurrentHashMap<String, Integer> connectionStateMap = new ConcurrentHashMap<String, Integer>();
    public static final ConcurrentHashMap<String, IndustrialHtSensor> connectionMap = new ConcurrentHashMap<String, IndustrialHtSensor>();
    public static final ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnReceiveDataListener<HtHistoryData>> htHistoryDataListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<Integer>> getTemperatureUnitListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration>>
            queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<IndustryHtParametersConfiguration>> queryIndustryHTFrameAdvertisingParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<IndustryHtSensorConfiguration>> queryIndustryHTSensorConfigurationListenerMap = new ConcurrentHashMap<>();


    public static IndustrialHtSensor industrialHtSensorModel = null;

    public static String connectedMacAddress = null;

    /**
     * RETRY_COUNT and isNeedRetryConnect are reset together by resetRetryCount, and
     * isNeedRetryConnect is also cleared on disconnect.
     */
    public static int MAX_RETRY_COUNT_LIMIT = 2;
    public static int RETRY_COUNT = 0;
    public static Boolean isNeedRetryConnect = false;

    public static boolean isDiscoverServices = false;

    public static boolean isEnableNotify = false;


    /**
     * Clears the single set of connection flags even when the address given is not the one they
     * describe.
     */
    public static void disconnectIndustrySensor(String macAddress) {
        LogUtil.d(TAG, "invoke disconnectCellular " + macAddress);
        isNeedRetryConnect = false;
        isDiscoverServices = false;
        isEnableNotify = false;
        // Cancels a pending connRunnable so the timeout does not also fire for this disconnect.
        sHandler.removeCallbacks(connRunnable);
        // Posts the close, so the gatt is closed later on the main looper, while the lines below
        // run at once.
        BaseBleManager.getInstance().disconnectDevice(macAddress);
        connectionStateMap.remove(macAddress);
        // Matches queued requests by the exact address string; requests queued under an upper-case
        // address stay unless macAddress is upper-case too.
        BaseBleManager.getInstance().removeRequestsForDevice(macAddress);
    }


    /**
     * Does nothing when connectedMacAddress is null. Otherwise it resets the retries before
     * disconnecting, so no retry follows the timeout.
     */
    public static Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            if (connectedMacAddress != null) {
                resetRetryCount();
                setIndustrySensorDisConnect(connectedMacAddress);
            }

        }
    };

    public static void resetRetryCount() {
        RETRY_COUNT = 0;
        isNeedRetryConnect = false;
    }

    /**
     * Removes the timeout first, so a connRunnable that was still pending cannot disconnect a
     * sensor that has just finished connecting.
     */
    public static void setIndustrySensorConnected(String macAddress) {
        sHandler.removeCallbacks(connRunnable);
        if (mOnConnStateListener != null) {
            sHandler.post(() -> mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.ConnectComplete));
        }
        connectionStateMap.put(macAddress, STATE_CONNECT_COMPLETE);
    }

    /**
     * Disconnects first and then reports Disconnect, which is posted to the main looper only when
     * a listener is set.
     */
    public static void setIndustrySensorDisConnect(String macAddress) {
        LogUtil.d(TAG, "invoke setCellularDisConnect " + macAddress);
        disconnectIndustrySensor(macAddress);
        if (mOnConnStateListener != null) {
            sHandler.post(() -> mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.Disconnect));
        }
    }


}
