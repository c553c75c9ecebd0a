/*
 * Manages a Bluetooth LE connection to a sensor and turns configuration requests into device
 * commands. connect() stores the module in shared maps and asks BaseBleManager to connect, passing
 * this object as the callback, with a 10 second timeout. A successful state change cancels the
 * timeout and starts service discovery. onServiceDiscover() enables notifications on the
 * configured characteristic and writes random bytes wrapped by SensorOperate.createAuthData. Most
 * setters check ranges, upper-case the address, record an integer state and usually a listener in
 * the shared maps, then call SensorOperate; onCharacterWrite() reads that state back to report
 * firmware-upgrade progress.
 */
package com.valnora.sensor.blev3.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.config.UUIDConfig;
import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.interfaces.inside.BluetoothListener;
import com.valnora.sensor.ble.interfaces.outside.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.valnora.sensor.ble.manager.BaseBleManager;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.enums.HtFrameType;
import com.valnora.sensor.blev3.frames.ht.DeviceStaticInfoFrame;
import com.valnora.sensor.blev3.interfaces.OnConnCallback;
import com.valnora.sensor.blev3.utils.ByteUtil;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the public OnConnCallback operations and the BluetoothListener GATT callbacks
 * together. The GATT callbacks fire on this object because connect() passes ConnSensorManager.this
 * to BaseBleManager.
 */
class ConnSensorManager implements OnConnCallback, BluetoothListener {

    private final String TAG = "ConnSensorManager";

    public ConnSensorManager(Context context) {
        this.context = context;
    }

    /**
     * Module from the latest connect() call; a second connect overwrites it. Only the timeout
     * runnable clears it, and onCharacterChanged reads it to choose a notify dispatcher.
     */
    private SensorModule currSensorModule;
    private Context context;
    //  connection data
    private ConcurrentHashMap<String, SensorModule> connectionMap = BaseSensorContext.connectionMap;
    /**
     * Integer state per address, written by each operation before its command is sent;
     * onCharacterWrite compares it against 7, the value firmwareUpgrade stores.
     */
    private ConcurrentHashMap<String, Integer> connectionStateMap = BaseSensorContext.connectionStateMap;
    private ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigurationListenerMap = BaseSensorContext.modifyConfigurationListenerMap;

    private LinkedList<byte[]> firmwareUpgradeList = new LinkedList<>();
    /**
     * This is the same handler as BaseSensorContext.sHandler, so removeCallbacks here also cancels
     * connRunnable when it was posted through either name.
     */
    private Handler mHandler = BaseSensorContext.sHandler;
    // disconnects the pending sensor if no connection state change arrives in time
    private Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while a connect is pending. Clearing the field afterwards also makes later
            // notifications fall back to NotifyDataDispatcher.
            if (currSensorModule != null) {
                LogUtil.e(TAG, "execute cd runnable in 10s");
                setSensorDisConnect(currSensorModule.getMacAddress());
                currSensorModule = null;
            }
        }
    };


    /**
     * 设置蓝牙模块断开连接
     *
     * @param address
     */
    private void setSensorDisConnect(final String address) {
        // The disconnect runs 100 ms later on the shared handler instead of inside the caller, so
        // it never executes within the GATT callback or timeout that requested it.
        BaseSensorContext.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseSensorContext.setSensorDisConnect(address);
            }
        }, 100);
    }

    @Override
    public void connect(SensorModule sensorModule) {
        Log.e(TAG, "connect " + sensorModule.getMacAddress());

        // Recorded before the connect is posted, so a fast callback or the timeout finds the
        // module. State 1 and the connectionMap entry are stored for the same reason.
        currSensorModule = sensorModule;
        connectionStateMap.put(sensorModule.getMacAddress(), 1);
        connectionMap.put(sensorModule.getMacAddress(), sensorModule);
        // connectToDevice and the Connecting notification both run on the shared handler's thread,
        // not on the caller's thread.
        BaseSensorContext.sHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseBleManager.getInstance().connectToDevice(context, sensorModule.getMacAddress(), ConnSensorManager.this);
                if (BaseSensorContext.sOnConnStateListener != null) {
                    BaseSensorContext.sOnConnStateListener.onUpdateConnState(sensorModule.getMacAddress(), SensorConnectionState.Connecting);
                }
            }
        });
        // Cancelling first means only one timeout is ever pending, and a repeated connect()
        // restarts the window. For example, a connect at t=0 with no onConnectStateChange by
        // t=10000 ms ends in a disconnect of currSensorModule.
        mHandler.removeCallbacks(connRunnable);
        mHandler.postDelayed(connRunnable, 10000);
    }

    @Override
    public void disConnect(String address) {
        Log.e(TAG, "disConnect " + address);
        // Cancelling the timeout keeps it from later disconnecting currSensorModule, which may be
        // a different sensor. currSensorModule itself is left as it is.
        mHandler.removeCallbacks(connRunnable);
        BaseSensorContext.disconnectSensor(address);
    }

    @Override
    public void firmwareUpgrade(String address, byte[] firmware, OnFirmwareUpgradeListener listener) {
        // Android reports BluetoothDevice addresses in upper case, so this key matches the
        // gatt.getDevice().getAddress() lookup in onCharacterWrite.
        address = address.toUpperCase();
        Log.e(TAG, "firmwareUpgrade " + address + " size：" + firmware.length);

        //设置升级状态
        connectionStateMap.put(address, 7);
        // There is only one static listener, so a second upgrade replaces the listener of the
        // first.
        BaseSensorContext.sOnFirmwareUpgradeListener = listener;
        SensorOperate.firmwareUpgrade(address, firmware);
    }

    @Override
    public void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        LogUtil.e(TAG, "回复包，dataChange length" + value.length + "value=" + Arrays.toString(value));
        // Copied into a local because the timeout runnable can set the field to null while this
        // check runs.
        SensorModule sensorModule = currSensorModule;
        // Only module types 33 and 34 consult the firmware version; every other case uses
        // NotifyDataDispatcher.
        if (sensorModule != null && (sensorModule.getType() == 33
                || sensorModule.getType() == 34)) {

            MinewFrame minewFrame = sensorModule.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME);
            // firmware version 3.1.0 and later uses the new notify protocol
            if (minewFrame != null &&
                    Integer.parseInt(((DeviceStaticInfoFrame) minewFrame).getFirmwareVersion().replace(".", "")) >= 310) {
                NewProtocolNotifyDataDispatcher.getInstance().switchState(gatt, characteristic);
            } else {
                NotifyDataDispatcher.getInstance().switchState(gatt, characteristic);
            }
        } else {
            NotifyDataDispatcher.getInstance().switchState(gatt, characteristic);
        }
    }

    @Override
    public void onCharacterRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.e(TAG, "onCharacterRead " + Arrays.toString(characteristic.getValue()));
    }

    @Override
    public void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
        final byte[] value = characteristic.getValue();
        Log.d(TAG, "onCharacterWrite SensorSend: status: " + status + " " + Arrays.toString(value));
        final String address = gatt.getDevice().getAddress();
        // The map is keyed by the address reported by the GATT device. A missing entry means no
        // operation was recorded for it, and the device is disconnected.
        Integer connectionState = connectionStateMap.get(address);
        Log.d(TAG, "onCharacterWrite SensorSend: address: " + address + "connectionState= " + connectionState);
        if (connectionState == null) {
            setSensorDisConnect(address);
            return;
        }
        // Progress is reported only when the state is 7 and a listener exists. The listener calls
        // run on the shared handler thread.
        if (connectionState == 7 && BaseSensorContext.sOnFirmwareUpgradeListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        byte[] indexAndTotalBytes = new byte[4];
                        // The written packet must be at least 5 bytes long. Byte 0 is skipped, and
                        // bytes 1–4 carry the total followed by the current index.
                        System.arraycopy(value, 1, indexAndTotalBytes, 0, 4);
                        int progress = (int) (updateProgress(indexAndTotalBytes) * 100);
                        Log.e(TAG, "SensorSend: send upgrade package progress is : " + progress);
                        BaseSensorContext.sOnFirmwareUpgradeListener.updateProgress(progress);
                    } else {
                        BaseSensorContext.sOnFirmwareUpgradeListener.upgradeFailed();
                    }
                }
            });
        }
    }

    /**
     * Each 2-byte field is little-endian: it is reversed, then parsed as big-endian hex. Example:
     * {0x64,0x00,0x32,0x00} gives total 0x0064=100 and index 0x0032=50, so 0.5, which becomes
     * progress 50. A total of 0 yields Infinity or NaN from float division instead of an
     * exception.
     */
    private float updateProgress(byte[] indexAndTotalBytes) {
        byte[] total = new byte[2];
        System.arraycopy(indexAndTotalBytes, 0, total, 0, 2);
        ByteUtil.reverse(total);
        int totalIndex = Integer.parseInt(RadarSensorUtil.bytesToHexString(total), 16);
        byte[] index = new byte[2];
        System.arraycopy(indexAndTotalBytes, 2, index, 0, 2);
        ByteUtil.reverse(index);
        int currIndex = Integer.parseInt(RadarSensorUtil.bytesToHexString(index), 16);
        LogUtil.e(TAG, "SensorSend updateProgress: " + Arrays.toString(indexAndTotalBytes) + " total: " + totalIndex + " index: " + currIndex);
        float progress = currIndex * 1.0f / totalIndex;
        return progress;
    }

    @Override
    public void onConnectStateChange(BluetoothGatt gatt, int status, int newState) {
        final String address = gatt.getDevice().getAddress();
        // Any state change, whether success or failure, ends the pending timeout.
        mHandler.removeCallbacks(connRunnable);
        Log.e(TAG, "connectStateChange " + address + " status: " + status + " newState: " + newState);
        // Only a successful status together with STATE_CONNECTED counts as a connection. Every
        // other combination, including a disconnect, goes to setSensorDisConnect.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            connectionStateMap.put(address, 2);
            if (BaseSensorContext.sOnConnStateListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.Connected);
                    }
                });
            }
            // Service discovery runs after the Connected notification is queued; its result is
            // expected in onServiceDiscover.
            gatt.discoverServices();
        } else {
            Log.e(TAG, "connectStateChange connect " + address + " failed");
            setSensorDisConnect(address);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.e(TAG, "onDescriptorWrite status: " + status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.e(TAG, "onMtuChanged status: mtu: " + mtu + " status: " + status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

    }

    @Override
    public void onServiceDiscover(final BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService service = gatt.getService(UUIDConfig.serviceUUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUIDConfig.characteristicUUID);
            // A missing service or characteristic ends the connection, since notifications and
            // authentication both need this characteristic.
            if (characteristic == null) {
                setSensorDisConnect(gatt.getDevice().getAddress());
                return;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDConfig.COMMON);
            // The descriptor value is set locally and also written through BaseBleManager. If the
            // descriptor is absent, the remaining setup still runs.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                BaseBleManager.getInstance().writeDescripter(gatt.getDevice().getAddress(), UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, UUIDConfig.COMMON, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            }
            connectionStateMap.put(gatt.getDevice().getAddress(), 3);

            // send random data to start authentication
            new SecureRandom().nextBytes(ConnContext.rngData);
            BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, SensorOperate.createAuthData(ConnContext.rngData));

        } else {
            setSensorDisConnect(gatt.getDevice().getAddress());
        }
    }

    @Override
    public void powerOff(String address, OnModifyConfigurationListener listener) {
        address = address.toUpperCase();
        // The state and listener are stored before the command is sent, following the same pattern
        // as the other setters.
        connectionStateMap.put(address, 20);
        modifyConfigurationListenerMap.put(address, listener);
        SensorOperate.powerOff(address);
    }


    @Override
    public void readHtHistoryData(String address, OnReceiveDataListener<HtHistoryData> listener) {
        address = address.toUpperCase();
        //设置同步的状态
        connectionStateMap.put(address, 6);
        Log.e(TAG, "readHtHistoryData " + address);
        ConnContext.sOnReceiveHtDataListener = listener;

        // Passes the current Unix time in seconds; for example, 1700000000000 ms becomes
        // 1700000000.
        SensorOperate.readHtHistoryData(address, System.currentTimeMillis() / 1000);

    }

    @Override
    public void reset(String address, OnModifyConfigurationListener listener) {
        address = address.toUpperCase();
        Log.e(TAG, "reset " + address);
        connectionStateMap.put(address, 13);
        modifyConfigurationListenerMap.put(address, listener);
        SensorOperate.reset(address);
    }

    @Override
    public void sendPassword(String address, String password) {
        address = address.toUpperCase();
        // No listener is recorded here, unlike the other commands.
        connectionStateMap.put(address, 4);
        LogUtil.e(TAG, "sendPassword " + address);
        SensorOperate.sendPassword(address, password);
    }

    @Override
    public void setBroadcastInterval(String address, final int broadcastInterval, OnModifyConfigurationListener listener) {
        Log.e(TAG, "setBroadcastInterval " + address);
        // Accepted range is 100–5000 inclusive; 50 is rejected and 100 passes. On rejection, false
        // is reported synchronously, and no state is recorded, no command is sent, and the address
        // is not upper-cased.
        if (broadcastInterval < 100 || broadcastInterval > 5000) {
            if (listener != null) {
                listener.onModifyResult(false);
            }
        } else {
            address = address.toUpperCase();
            connectionStateMap.put(address, 18);
            modifyConfigurationListenerMap.put(address, listener);
            SensorOperate.setBroadcastInterval(address, broadcastInterval);
        }
    }

    @Override
    public void setBroadcastPower(String address, int broadcastPower, OnModifyConfigurationListener listener) {
        Log.e(TAG, "setBroadcastPower " + address);
        // Only these eight values pass; -10 is rejected. Every accepted value fits in a signed
        // byte, so the cast keeps it unchanged.
        if (broadcastPower == -40 || broadcastPower == -20 || broadcastPower == -16 || broadcastPower == -12 || broadcastPower == -8 ||
                broadcastPower == -4 || broadcastPower == 0 || broadcastPower == 4) {
            address = address.toUpperCase();
            connectionStateMap.put(address, 17);
            modifyConfigurationListenerMap.put(address, listener);
            SensorOperate.setBroadcastPower(address, (byte) broadcastPower);
        } else {
            if (listener != null) {
                listener.onModifyResult(false);
            }
        }
    }

    @Override
    public void setDataCollectionInterval(String address, int dataCollectionInterval, OnModifyConfigurationListener listener) {
        Log.e(TAG, "setDataCollectionInterval " + address);
        // Range is 1 to 86400 (24*60*60) inclusive; 0 is rejected.
        if (dataCollectionInterval < 1 || dataCollectionInterval > 24 * 60 * 60) {
            if (listener != null) {
                listener.onModifyResult(false);
            }
        } else {
            address = address.toUpperCase();
            connectionStateMap.put(address, 21);
            modifyConfigurationListenerMap.put(address, listener);
            SensorOperate.setDataCollectionInterval(address, dataCollectionInterval);
        }

    }

    @Override
    public void setDelayedRecordingTime(String address, int delayedRecordingTime, OnModifyConfigurationListener listener) {
        Log.e(TAG, "setDelayedRecordingTime " + address);
        // Range is 0 to 64800 (18*60*60) inclusive, so 0 is accepted here.
        if (delayedRecordingTime < 0 || delayedRecordingTime > 18 * 60 * 60) {
            if (listener != null) {
                listener.onModifyResult(false);
            }
        } else {
            address = address.toUpperCase();
            connectionStateMap.put(address, 19);
            modifyConfigurationListenerMap.put(address, listener);
            SensorOperate.setDelayedRecordingTime(address, delayedRecordingTime);
        }

    }

    @Override
    public void setHtAlarmValue(String address, boolean isFTemp, boolean isFHumidity,
                                float lowTemp, float highTemp, int lowHumidity, int highHumidity,
                                OnModifyConfigurationListener listener) {
        address = address.toUpperCase();
        Log.e(TAG, "setHtAlarmValue " + address + " " + lowTemp + " " + highTemp + " " + lowHumidity + " " + highHumidity);
        connectionStateMap.put(address, 9);
        modifyConfigurationListenerMap.put(address, listener);
        SensorOperate.setHtAlarmValue(address, isFTemp, isFHumidity, lowTemp, highTemp, lowHumidity, highHumidity);
    }

    @Override
    public void setIndustrialHtAlarmValue(String address, boolean isTempHumidity,
                                          boolean isCO2, boolean isLowPower,
                                          float lowTemp1st, float highTemp1st, float lowTemp2nd, float highTemp2nd,
                                          int lowHumidity, int highHumidity, OnModifyConfigurationListener listener) {
        address = address.toUpperCase();
        Log.e(TAG, "setIndustrialHtAlarmValue " + address);
        // Two temperature ranges that are identical are rejected before any state or listener is
        // recorded, reporting false to a non-null listener.
        if (highTemp1st == highTemp2nd && lowTemp1st == lowTemp2nd) {
            if (listener != null) {
                listener.onModifyResult(false);
            }
            return;
        }
        connectionStateMap.put(address, 16);
        modifyConfigurationListenerMap.put(address, listener);
        SensorOperate.setIndustrialHtAlarmValue(address, isTempHumidity, isCO2, isLowPower, lowTemp1st, highTemp1st,
                lowTemp2nd, highTemp2nd, lowHumidity, highHumidity);
    }

    @Override
    public void setMultiBroadcastInterval(String address, final int broadcastInterval, final int calibrationBroadcastInterval,
                                          OnModifyConfigurationListener listener) {
        Log.e(TAG, "setMultiBroadcastInterval " + address);
        // Both values must be in range, 1000–60000 and 100–5000; if either fails, nothing is sent.
        // State 18 is the same value setBroadcastInterval records.
        if (broadcastInterval < 1000 || broadcastInterval > 60000 || calibrationBroadcastInterval < 100 || calibrationBroadcastInterval > 5000) {
            if (listener != null) {
                listener.onModifyResult(false);
            }
        } else {
            address = address.toUpperCase();
            connectionStateMap.put(address, 18);
            modifyConfigurationListenerMap.put(address, listener);
            SensorOperate.setMultiBroadcastInterval(address, broadcastInterval, calibrationBroadcastInterval);
        }
    }

    @Override
    public void setOnConnStateListener(OnConnStateListener listener) {
        // One static listener is shared by all sensors and replaces any earlier one. connect and
        // onConnectStateChange null-check it, so passing null turns notifications off.
        BaseSensorContext.sOnConnStateListener = listener;
    }

    @Override
    public void setOpenHistoryDataStore(String address, boolean isOpen, OnModifyConfigurationListener listener) {
        address = address.toUpperCase();
        connectionStateMap.put(address, 12);
        modifyConfigurationListenerMap.put(address, listener);
        Log.e(TAG, "setOpenHistoryDataStore " + address);
        SensorOperate.switchHistoryDataStore(address, isOpen);
    }

    @Override
    public void setSensorName(String address, String name, OnModifyConfigurationListener listener) {
        address = address.toUpperCase();
        connectionStateMap.put(address, 15);
        Log.e(TAG, "setSensorName " + address);
        modifyConfigurationListenerMap.put(address, listener);
        SensorOperate.setSensorName(address, name);
    }

    @Override
    public void setTemperatureUnit(String address, boolean isC, OnModifyConfigurationListener listener) {
        address = address.toUpperCase();
        connectionStateMap.put(address, 8);
        Log.e(TAG, "setTemperatureUnit " + address + " " + isC);
        modifyConfigurationListenerMap.put(address, listener);
        // The flag is inverted: SensorOperate receives true when the unit is not Celsius.
        SensorOperate.setTemperatureUnit(address, !isC);
    }
}
