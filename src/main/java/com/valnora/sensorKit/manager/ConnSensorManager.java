/*
 * Runs the per-device sensor operations and receives the BLE callbacks for the same connections.
 * Each operation upper-cases the address, records a numeric state in connectionStateMap, stores
 * its listener and hands the command to SensorOperate. NotifyDataDispatcher later routes the
 * notification that answers it by that recorded state. Connecting runs in order: connect starts a
 * 10-second timeout, onConnectStateChange cancels it and starts service discovery, and
 * onServiceDiscover enables notifications, records state 3 and writes the authentication packet.
 * The maps and the handler are the static ones in ConnContext, so every instance shares them.
 */
package com.valnora.sensorKit.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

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
import com.valnora.sensorKit.bean.history.DoorHistoryData;
import com.valnora.sensorKit.interfaces.OnConnCallback;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class ConnSensorManager implements OnConnCallback, BluetoothListener {
    private final String TAG = "ConnSensorManager";

    /**
     * Passed to BaseBleManager.connectToDevice on each connect.
     */
    private Context context;

    public ConnSensorManager(Context context) {
        this.context = context;
    }
    /**
     * 连接中的设备集合。键为蓝牙地址，值为 {@code SensorModule} 对象。
     */
    private final ConcurrentHashMap<String, SensorModule> connectionMap = ConnContext.connectionMap;
    /**
     * 连接状态集合。键为蓝牙地址，值为连接状态。
     */
    private final ConcurrentHashMap<String, Integer> connectionStateMap = ConnContext.connectionStateMap;
    /**
     * 修改配置监听器集合。键为蓝牙地址，值为修改配置监听器。
     */
    private final ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigurationListenerMap = ConnContext.modifyConfigurationListenerMap;
    /**
     * Shared handler from ConnContext. Listener updates are posted to it, and it runs the
     * connection timeout.
     */
    private final Handler mHandler = ConnContext.sHandler;

    /**
     * Connection timeout, run 10 s after connect. If a module from connect is still recorded, it
     * is disconnected and the record is cleared. onConnectStateChange and disConnect cancel it, so
     * it fires only when neither happens in time.
     */
    private final Runnable connRunnable=new Runnable() {
        @Override
        public void run() {
            if(currSensorModule!=null){
                LogUtil.e(TAG,"execute cd runnable in 10s");
                setSensorDisConnect(currSensorModule.getMacAddress());
                currSensorModule=null;
            }
        }
    };
    /**
     * 当前操作的设备模块
     */
    private SensorModule currSensorModule;

    @Override
    public void setOnConnStateListener(OnConnStateListener onConnStateListener) {
        // Stored in the static BaseSensorContext slot, so the last listener set applies to all
        // devices and to all instances.
        BaseSensorContext.sOnConnStateListener = onConnStateListener;
    }

    @Override
    public void readHtHistoryData(String mac, OnReceiveDataListener<HtHistoryData> onReceiveDataListener) {
        // Upper-cased so the key matches the address that the callbacks read from
        // gatt.getDevice().getAddress(). Android reports that address in upper case.
        mac = mac.toUpperCase();
        // State 6 makes NotifyDataDispatcher route the replies to ReadHistoryDataProgress.
        connectionStateMap.put(mac, 6);
        // Replaces any listener left in this static slot by an earlier call, for any device.
        ConnContext.sOnReceiveHtDataListener = onReceiveDataListener;
        Log.e(TAG,"readHtHistoryData "+mac);
        SensorOperate.readHtHistoryData(mac,(byte) -1,(byte) -1);
    }

    @Override
    public void setOpenHistoryDataStore(String mac, boolean st, OnModifyConfigurationListener onModifyConfigurationListener) {
        mac = mac.toUpperCase();
        // State 12 routes the reply to HistoryDataStorageProgress. The listener is kept per
        // address, so a second configuration call on the same device replaces the first call's
        // listener.
        connectionStateMap.put(mac, 12);
        modifyConfigurationListenerMap.put(mac, onModifyConfigurationListener);
        Log.e(TAG,"setOpenHistoryDataStore "+mac);
        SensorOperate.switchHistoryDataStore(mac, st,(byte) -1,(byte) -1);
    }

    @Override
    public void setHtAlarmValue(String mac, float lowTemperature, float highTemperature, int lowHumidity, int highHumidity, OnModifyConfigurationListener onModifyConfigurationListener) {
        mac = mac.toUpperCase();
        Log.e(TAG,"setThAlarmValue "+mac+" "+lowTemperature+" "+highTemperature+" "+lowHumidity+" "+highHumidity);
        // State 9 routes the reply to SetThAlarmProgress. setHtAlarmOff uses the same state.
        connectionStateMap.put(mac, 9);
        modifyConfigurationListenerMap.put(mac, onModifyConfigurationListener);
        // Thresholds are sent scaled by 100, high before low. For example, temperature 25.5
        // becomes 2550 and humidity 60 becomes 6000. Temperatures are rounded to the nearest unit after
        // scaling.
        SensorOperate.setHtWarnSetting(mac, (byte) -1,(byte) -1,Math.round(highTemperature*100),Math.round(lowTemperature*100),highHumidity*100,lowHumidity*100);
    }

    @Override
    public void setHtAlarmOff(String mac, OnModifyConfigurationListener onModifyConfigurationListener) {
        Log.e(TAG,"closeThAlarm "+mac);
        mac = mac.toUpperCase();
        connectionStateMap.put(mac, 9);
        modifyConfigurationListenerMap.put(mac, onModifyConfigurationListener);
        // Sends 32768 in all four threshold slots instead of scaled values.
        SensorOperate.setHtWarnSetting(mac, (byte) -1,(byte) -1,32768,32768,32768,32768);
    }

    @Override
    public void reset(String mac, OnModifyConfigurationListener onModifyConfigurationListener) {
        mac = mac.toUpperCase();
        Log.e(TAG,"reset "+mac);
        // State 13 routes the reply to ResetDeviceProgress.
        connectionStateMap.put(mac, 13);
        modifyConfigurationListenerMap.put(mac, onModifyConfigurationListener);
        SensorOperate.reset(mac,(byte) -1,(byte) -1);
    }

    @Override
    public void setTemperatureUnit(String mac, boolean isF, OnModifyConfigurationListener onModifyConfigurationListener) {
        mac = mac.toUpperCase();
        // State 8 routes the reply to SetTemperatureUnitProgress.
        connectionStateMap.put(mac, 8);
        Log.e(TAG,"setTemperatureUnit "+mac+" "+isF);
        modifyConfigurationListenerMap.put(mac, onModifyConfigurationListener);
        // The flag is inverted before it is sent: isF true passes false to
        // SensorOperate.setTemperatureUnit.
        SensorOperate.setTemperatureUnit(mac, !isF,(byte) -1,(byte) -1);
    }

    @Override
    public void firmwareUpgrade(String mac, byte[] data, OnFirmwareUpgradeListener onFirmwareUpgradeListener) {
        mac = mac.toUpperCase();
        // data must be non-null, because its length is read for the log before anything else runs.
        Log.e(TAG,"firmwareUpgrade "+mac+" size："+data.length);
        // State 7 makes onCharacterWrite report progress after each write, and it routes
        // notifications to FirmwareUpgradeProgress.
        connectionStateMap.put(mac, 7);
        // Static slot, so one firmware upgrade listener serves all devices.
        BaseSensorContext.sOnFirmwareUpgradeListener = onFirmwareUpgradeListener;
        SensorOperate.firmwareUpgrade(mac, data,(byte) -1,(byte) -1);
    }

    @Override
    public void readDoorHistoryData(String mac, OnReceiveDataListener<DoorHistoryData> onReceiveDataListener) {
        mac = mac.toUpperCase();
        // The command sent is the same as in readHtHistoryData, and the dispatcher gives both
        // states the same handler type. The two calls differ only in the recorded state and in the
        // listener slot they fill.
        connectionStateMap.put(mac, 14);
        ConnContext.sOnReceiveDoorDataListener = onReceiveDataListener;
        Log.e(TAG,"readDoorHistoryData "+mac);
        SensorOperate.readHtHistoryData(mac,(byte) -1,(byte) -1);
    }

    private void setSensorDisConnect(String mac) {
        // The timeout, a failed connection, a failed discovery and a write with no recorded state
        // all end here.
        BaseSensorContext.setSensorDisConnect(mac);
    }

    @Override
    public void connect(SensorModule sensorModule) {
        Log.e(TAG,"connect "+sensorModule.getMacAddress());
        // Remembered so the timeout can disconnect it. A second connect before the timeout
        // replaces it, so only the newest device stays covered.
        currSensorModule=sensorModule;
        // Uses the module's address as given, without upper-casing. State 1 stays until
        // onConnectStateChange records 2 for that address.
        connectionStateMap.put(sensorModule.getMacAddress(), 1);
        connectionMap.put(sensorModule.getMacAddress(), sensorModule);
        BaseBleManager.getInstance().connectToDevice(context, sensorModule.getMacAddress(), this);
        // Called directly on the caller's thread, whereas the Connected update is posted to
        // mHandler.
        OnConnStateListener onConnStateListener = BaseSensorContext.sOnConnStateListener;
        if (onConnStateListener != null)
            onConnStateListener.onUpdateConnState(sensorModule.getMacAddress(), SensorConnectionState.Connecting);

        // Removing first restarts the 10 000 ms countdown instead of queuing a second timer.
        mHandler.removeCallbacks(connRunnable);
        mHandler.postDelayed(connRunnable,1000*10);
    }

    @Override
    public void disConnect(String mac) {
        Log.e(TAG,"disConnect "+mac);
        // Cancelled first so the timeout cannot disconnect the device again after this explicit
        // disconnect.
        mHandler.removeCallbacks(connRunnable);
        BaseSensorContext.disconnectSensor(mac);
    }

    @Override
    public void sendPassword(String mac, String password) {
        mac = mac.toUpperCase();
        // State 4 routes the reply to VerifyPasswordProgress.
        connectionStateMap.put(mac, 4);
        Log.e(TAG,"sendPassword "+mac);
        SensorOperate.sendPassword(mac, password);
    }


    //==========================************接收蓝牙回调************=========================
    @Override
    public void onConnectStateChange(BluetoothGatt gatt, int status, int newState) {
        String mac = gatt.getDevice().getAddress();
        final String macAddress = mac;
        // Any state change, success or failure, cancels the connect timeout.
        mHandler.removeCallbacks(connRunnable);
        Log.e(TAG,"connectStateChange "+mac+" status: "+status+" newState: "+newState);
        // Both conditions are required. A failed status, or a successful status with any other
        // state, goes to disconnect.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
            connectionStateMap.put(mac, 2);
            // The Connected update is posted to mHandler rather than called from inside this
            // callback.
            if (BaseSensorContext.sOnConnStateListener != null)
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(macAddress, SensorConnectionState.Connected);
                    }
                });
            Log.e(TAG,"connectStateChange gatt.discoverServices"+mac+" status: "+status+" newState: "+newState);

            // Discovery completes in onServiceDiscover, which continues the handshake.
            gatt.discoverServices();
        } else {
            Log.e(TAG,"connectStateChange connect "+mac+" failed");
            setSensorDisConnect(mac);
        }
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt, int status) {
        Log.e(TAG,"connectStateChange onServiceDiscover"+gatt.getDevice().getAddress()+" status: "+status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService bluetoothGattService = gatt.getService(UUIDConfig.serviceUUID);
            // A missing service or a missing characteristic both lead to disconnect, because the
            // handshake below writes to this characteristic.
            BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService == null ? null : bluetoothGattService.getCharacteristic(UUIDConfig.characteristicUUID);
            if (bluetoothGattCharacteristic == null) {
                setSensorDisConnect(gatt.getDevice().getAddress());
                return;
            }

            // Enables notifications locally. The descriptor write below turns them on at the
            // device, and onCharacterChanged then receives the replies.
            gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            BluetoothGattDescriptor clientConfig = bluetoothGattCharacteristic.getDescriptor(UUIDConfig.COMMON);
            // If the descriptor is absent, only the local flag is set, and the code still goes on
            // to authentication.
            if (clientConfig != null) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                BaseBleManager.getInstance().writeDescripter(gatt.getDevice().getAddress(), UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, UUIDConfig.COMMON, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // From here on, notifications from this device go to AuthConnProgress.
            connectionStateMap.put(gatt.getDevice().getAddress(), 3);

            // The eight bytes are copied into the first eight slots of ConnContext.ivBytes and are
            // also passed to createAuthData.
            byte[] ivB = new byte[8];
            //0-127 随机。
            Random random = new SecureRandom();
            for (int i = 0; i < ivB.length; i++) {
                ivB[i] = (byte) random.nextInt(128);
                ConnContext.ivBytes[i] = ivB[i];
            }
            LogUtil.e("onServiceDiscover","SensorSend: ivB:"+ Arrays.toString(ConnContext.ivBytes));
            // The authentication packet goes to the same characteristic. The device answers with a
            // notification, which is handled under state 3.
            BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, SensorOperate.createAuthData(ivB));
        } else {
            setSensorDisConnect(gatt.getDevice().getAddress());
        }
    }

    @Override
    public void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.e(TAG,"onCharacterChanged ");
        // All notifications go through the dispatcher, which picks a handler by the device's
        // recorded state.
        NotifyDataDispatcher.getInstance().switchState(gatt, characteristic);
    }

    @Override
    public void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();

        LogUtil.e(TAG,"onCharacterWrite SensorSend: status: "+status+" "+ Arrays.toString(value));

        final String mac = gatt.getDevice().getAddress();
        // An address with no recorded state is disconnected.
        Integer state = connectionStateMap.get(mac);
        if (state == null) {
            setSensorDisConnect(mac);
            return;
        }

        // Only state 7 reports anything here. Bytes 1 to 4 of the written value are read as two
        // 16-bit counts, so the value must hold at least five bytes.
        if (state == 7 && BaseSensorContext.sOnFirmwareUpgradeListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed write reports upgradeFailed. A successful one reports a whole
                    // percentage, truncated: 37 of 120 gives 0.3083 and then 30.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        byte[] progress = new byte[4];
                        System.arraycopy(value, 1, progress, 0, 4);
                         int realProgress = (int) (updateProgress(progress) * 100);
                        android.util.Log.e(TAG, "SensorSend: send upgrade package progress is : " + realProgress);
                        BaseSensorContext.sOnFirmwareUpgradeListener.updateProgress(realProgress);
                    } else {
                        BaseSensorContext.sOnFirmwareUpgradeListener.upgradeFailed();
                    }
                }
            });
        }
    }
    /**
     * Reads bytes 0–1 as a big-endian total and bytes 2–3 as a big-endian count of packages done,
     * then returns done divided by total. For example, {0x01, 0x2C, 0x00, 0x96} gives 012c = 300
     * and 0096 = 150, so 0.5. A zero total makes the float division return infinity or NaN.
     */
    private float updateProgress(byte[] data) {
        LogUtil.e(TAG,"SensorSend updateProgress: " +Arrays.toString(data));

        String[] hexData = new String[4];
        for (int i = 0; i < data.length; i++) {
            // For a negative byte, toHexString returns eight digits (0x9C gives ffffff9c). Keeping
            // only the last two digits below recovers the unsigned byte.
            String hex = Integer.toHexString(data[i]);
            // Pads single-digit values, so 0x05 becomes 05.
            hex = hex.length() < 2 ? "0" + hex : hex;
            hexData[i] = hex;
        }
        String totalPackageStr = hexData[0].substring(hexData[0].length() - 2) + hexData[1].substring(hexData[1].length() - 2);
        String readyPackageStr = hexData[2].substring(hexData[2].length() - 2) + hexData[3].substring(hexData[3].length() - 2);

        int totalPackage = Integer.parseInt(totalPackageStr, 16);
        int readyPackage = Integer.parseInt(readyPackageStr, 16);
        LogUtil.e(totalPackageStr + " " + readyPackageStr);
        LogUtil.e(totalPackage + " " + readyPackage);
        return readyPackage * 1.0f / totalPackage;
    }
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.e(TAG,"onDescriptorWrite status: "+status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.e(TAG,"onDescriptorWrite status: "+status);
    }

    @Override
    public void onCharacterRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.e(TAG,"onCharacterRead "+Arrays.toString(characteristic.getValue()));
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

    }

}
