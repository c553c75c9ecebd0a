/*
 * Drives the BLE connection lifecycle for industrial sensors and turns each public request into a
 * sensor command. connect starts a chain in which the GATT callbacks move from connected to
 * discoverServices, then to requestMtu(175), then to enableNotification, which subscribes to
 * notifications and writes an authentication packet. Every command method uppercases the address,
 * records a command code in connectionStates and stores its listener in the ConnContext map for
 * that kind of reply, then hands off to IndustrySensorOperate. onCharacterWrite reads the code
 * back to route write confirmations, and onCharacterChanged passes every notification to
 * NewProtocolNotifyDataDispatcher.
 */
package com.rennotia.industry.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.config.UUIDConfig;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.enums.MSensorConnectionState;
import com.melrelix.radar.interfaces.BluetoothListener;
import com.rennotia.industry.interfaces.OnConnCallback;
import com.rennotia.industry.interfaces.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.utils.AESUtil;
import com.rennotia.industry.utils.ByteUtil;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorEncryptUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.Tools;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * connect passes this object to BaseBleManager as the GATT callback, so the on* methods below run
 * for each device it connects. Flags such as isDiscoverServices and isEnableNotify are single
 * fields in ConnContext, not values kept per address.
 */
class ConnIndustryManager extends BluetoothListener implements OnConnCallback {
    private Context context;
    /**
     * Set from the packet whose FPS bit is 1, and read by calculateProgress on each confirmed
     * write. firmwareUpgrade sets it back to 0 at the start of every upgrade.
     */
    private int otaTotalLength = 0; //总升级包的长度
    // 每个设备当前正在执行的命令状态
    private ConcurrentHashMap<String, Integer> connectionStates = ConnContext.connectionStateMap;
    /**
     * This map and the ones below are the same objects held in ConnContext, not copies. A listener
     * stored here is seen by any code that reads the ConnContext map, and each map keeps only the
     * latest listener per uppercase address.
     */
    private ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigListeners = ConnContext.modifyConfigurationListenerMap;
    private ConcurrentHashMap<String, OnReceiveDataListener<HtHistoryData>> htHistoryListeners = ConnContext.htHistoryDataListenerMap;
    private ConcurrentHashMap<String, OnQueryResultListener<Integer>> temperatureUnitListeners = ConnContext.getTemperatureUnitListenerMap;
    private ConcurrentHashMap<String, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration>> deviceInfoListeners = ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap;
    private ConcurrentHashMap<String, OnQueryResultListener<IndustryHtParametersConfiguration>> htParametersListeners = ConnContext.queryIndustryHTFrameAdvertisingParametersConfigurationListenerMap;
    private ConcurrentHashMap<String, OnQueryResultListener<IndustryHtSensorConfiguration>> htSensorConfigListeners = ConnContext.queryIndustryHTSensorConfigurationListenerMap;

    /**
     * Handles a dropped or failed link. While retrying is enabled, it tears the link down and
     * calls connect again after 1000 ms, counting attempts in ConnContext.RETRY_COUNT. Once the
     * count equals MAX_RETRY_COUNT_LIMIT, or when retrying is off, it sets the count back to zero
     * and reports the sensor disconnected. For example, with a limit of 3, four drops in a row
     * give retries 1, 2 and 3, then the final disconnect.
     */
    private void reconnectOrDisconnect(final String address) {
        if (ConnContext.isNeedRetryConnect) {
            if (ConnContext.RETRY_COUNT == ConnContext.MAX_RETRY_COUNT_LIMIT) {
                ConnContext.resetRetryCount();
                ConnContext.setIndustrySensorDisConnect(address);
                return;
            }
            ConnContext.RETRY_COUNT++;
            ConnContext.disconnectIndustrySensor(address);
            ConnContext.sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reuses the context saved by the last connect call. RETRY_COUNT is above zero
                    // here, so connect does not post Connecting again.
                    connect(context, address);
                }
            }, 1000);
        } else {
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(address);
        }
    }

    // 将 txPower 的值便于校验
    private String[] txPowerValues = new String[]{"-40", "-20", "-16", "-12", "-8", "-4", "0", "4"};

    /**
     * Saves the sensor model in ConnContext and connects by its uppercased MAC address. A null
     * model is ignored, and no callback fires.
     */
    @Override
    public void connect(Context context, IndustrialHtSensor industrialHtSensorModel) {
        if (industrialHtSensorModel == null) {
            return;
        }
        ConnContext.industrialHtSensorModel = industrialHtSensorModel;
        connect(context, industrialHtSensorModel.getMacAddress().toUpperCase());
    }

    @Override
    public void connect(Context context, String macAddress) {
        // Clears the discovery and notification flags so both steps run again for this attempt,
        // and turns retrying on for later drops.
        this.context = context;
        ConnContext.isDiscoverServices = false;
        ConnContext.isEnableNotify = false;
        ConnContext.isNeedRetryConnect = true;
        String address = macAddress.toUpperCase();
        ConnContext.connectedMacAddress = address;
        // Code 1 is the first code recorded for the address. onCharacterWrite disconnects any
        // address that has no code at all.
        connectionStates.put(address, 1);
        // The GATT connect is posted to ConnContext.sHandler instead of running on the caller's
        // thread.
        ConnContext.sHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseBleManager.getInstance().connectToDevice(context, address, ConnIndustryManager.this);
            }
        });
        // Only the first attempt of a retry series posts Connecting, so listeners see one
        // Connecting for each connect request.
        if (ConnContext.RETRY_COUNT == 0 && ConnContext.mOnConnStateListener != null) {
            //连接状态初始化为 正在连接
            ConnContext.sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(address, MSensorConnectionState.Connecting));
        }
        // removeCallbacks clears any pending post of the shared connRunnable. Repeated connect
        // calls or retries therefore restart one 20-second timer instead of queuing several.
        ConnContext.sHandler.removeCallbacks(ConnContext.connRunnable);
        ConnContext.sHandler.postDelayed(ConnContext.connRunnable, 20000);
    }

    @Override
    public void setSecretKey(String token) {
        // ISO-8859-1 maps each char from U+0000 to U+00FF to one byte of the same value, so a
        // 16-char token gives 16 key bytes. Chars above U+00FF are encoded as '?'.
        byte[] tokenByte = token.getBytes(Charset.forName("ISO-8859-1"));
        // The same bytes are set as the CBC key in two utilities and as the AES IV, all from this
        // one token.
        IndustrySensorEncryptUtil.setCbcKey(tokenByte);
        AESUtil.getInstance().setAesIvKey(tokenByte);
        CipherUtil.setCbcKey(tokenByte);
    }

    @Override
    public void disConnect(String macAddress) {
        // An empty address is ignored. Resetting the retry count first lets the next connect post
        // Connecting again.
        if (TextUtils.isEmpty(macAddress)) return;
        ConnContext.resetRetryCount();
        ConnContext.disconnectIndustrySensor(macAddress.toUpperCase());
    }

    @Override
    public void setOnConnStateListener(OnConnStateListener stateListener) {
        // One listener serves all devices, and a later call replaces it. With null, the Connecting
        // and Connected posts are skipped.
        ConnContext.mOnConnStateListener = stateListener;
    }


    @Override
    public void reset(String macAddress, OnModifyConfigurationListener listener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        String address = macAddress.toUpperCase();
        // Code 20 replaces whatever code the address held. The listener goes into
        // modifyConfigListeners, which every set-type command shares, so a newer set command on
        // the same address replaces it.
        connectionStates.put(address, 20);
        modifyConfigListeners.put(address, listener);
        IndustrySensorOperate.reset(address);
    }

    @Override
    public void powerOff(String macAddress, OnModifyConfigurationListener listener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        String address = macAddress.toUpperCase();
        // Follows the same pattern as reset, with code 21.
        connectionStates.put(address, 21);
        modifyConfigListeners.put(address, listener);
        IndustrySensorOperate.powerOff(address);
    }

    @Override
    public void readHtHistoryData(String macAddress, long startTimeStamp, long endTimeStamp, long liveTimeStamp, OnReceiveDataListener<HtHistoryData> onReceiveDataListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        // The timestamps must satisfy start < end <= live, with end and live nonzero. Start 100,
        // end 200, live 300 passes. Start 200 with end 200 throws, and so does end 300 with live
        // 200. Start may be 0.
        if (endTimeStamp == 0L || liveTimeStamp == 0L)
            throw new IllegalArgumentException("Invalid value of timestamp ");
        if (startTimeStamp >= endTimeStamp)
            throw new IllegalArgumentException("End timestamp must be greater than start timestamp ");
        if (endTimeStamp > liveTimeStamp)
            throw new IllegalArgumentException("Live timestamp must be greater than end timestamp ");
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 8);
        htHistoryListeners.put(address, onReceiveDataListener);
        IndustrySensorOperate.readHtHistoryData(address, startTimeStamp, endTimeStamp, liveTimeStamp);
    }

    @Override
    public void setIndustryHTFrameAdvertisingParametersConfiguration(String macAddress, int advertisingInterval, int txPower, String deviceName, OnModifyConfigurationListener listener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        if (advertisingInterval == 0) {
            throw new IllegalArgumentException("Invalid value of advertisingInterval ");
        }
        // txPower is checked by its decimal text against txPowerValues, so 4 and -40 pass while 5
        // or -41 throw. advertisingInterval is rejected only when it is zero.
        if (!Arrays.asList(txPowerValues).contains(String.valueOf(txPower))) {
            throw new IllegalArgumentException("Invalid value of txPower ");
        }
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 13);
        modifyConfigListeners.put(address, listener);
        IndustrySensorOperate.setIndustryHTFrameAdvertisingParametersConfiguration(address, advertisingInterval, txPower, deviceName);
    }

    @Override
    public void queryIndustryHTFrameAdvertisingParametersConfiguration(String macAddress, OnQueryResultListener<IndustryHtParametersConfiguration> listener) {
        // Each query records its own code and keeps its listener in a map for that reply type.
        // Queries of different types on one address keep separate listeners, while the code
        // reflects only the latest request.
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 14);
        htParametersListeners.put(address, listener);
        IndustrySensorOperate.queryIndustryHTFrameAdvertisingParametersConfiguration(address);
    }

    @Override
    public void setDeviceInfoFrameAdvertisingParametersConfiguration(String macAddress, int advertisingInterval, int txPower, OnModifyConfigurationListener listener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        if (advertisingInterval == 0) {
            throw new IllegalArgumentException("Invalid value of advertisingInterval ");
        }
        // Uses the same txPower and interval checks as the HT frame setter. No device name is
        // passed for this frame.
        if (!Arrays.asList(txPowerValues).contains(String.valueOf(txPower))) {
            throw new IllegalArgumentException("Invalid value of txPower ");
        }
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 11);
        modifyConfigListeners.put(address, listener);
        IndustrySensorOperate.setDeviceInfoFrameAdvertisingParametersConfiguration(address, advertisingInterval, txPower);
    }

    @Override
    public void queryDeviceInfoFrameAdvertisingParametersConfiguration(String macAddress, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> listener) {
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 12);
        deviceInfoListeners.put(address, listener);
        IndustrySensorOperate.queryDeviceInfoFrameAdvertisingParametersConfiguration(address);
    }

    @Override
    public void setIndustryHTSensorConfiguration(String macAddress, List<HTSensorSettingData> htSensorSettingDataList, int samplingInterval, OnModifyConfigurationListener listener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        // Exactly two entries are accepted. Null or any other size throws before any state
        // changes, and samplingInterval is passed on unchecked.
        if (htSensorSettingDataList == null || htSensorSettingDataList.size() != 2) {
            throw new IllegalArgumentException("htSettingData size fixed 2 ");
        }
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 15);
        modifyConfigListeners.put(address, listener);
        IndustrySensorOperate.setIndustryHTSensorConfiguration(address, htSensorSettingDataList, samplingInterval);
    }

    @Override
    public void queryIndustryHTSensorConfiguration(String macAddress, OnQueryResultListener<IndustryHtSensorConfiguration> listener) {
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 16);
        htSensorConfigListeners.put(address, listener);
        IndustrySensorOperate.queryIndustryHTSensorConfiguration(address);
    }

    @Override
    public void setTemperatureUnit(String macAddress, boolean isCelsius, OnModifyConfigurationListener listener) {
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 9);
        modifyConfigListeners.put(address, listener);
        // isCelsius is passed straight through, and code 9 with the shared modify listener follows
        // the set-command pattern.
        IndustrySensorOperate.switchTemperatureUnit(address, isCelsius);
    }

    @Override
    public void queryTemperatureUnit(String macAddress, OnQueryResultListener<Integer> listener) {
        String address = macAddress.toUpperCase();
        connectionStates.put(address, 10);
        temperatureUnitListeners.put(address, listener);
        IndustrySensorOperate.getTemperatureUnit(address);
    }

    @Override
    public void firmwareUpgrade(String macAddress, byte[] file, OnFirmwareUpgradeListener listener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        // A null or empty image is rejected before connectionStates or the listener is touched.
        if (file == null || file.length == 0) {
            throw new NullPointerException("upgradeData is null");
        }
        String address = macAddress.toUpperCase();
        Log.e("ConnCellularManager", "firmwareUpgrade " + address + " size：" + file.length);
        connectionStates.put(address, 7);
        // The upgrade listener is one ConnContext field, not kept per address, so a second upgrade
        // replaces the first one's listener.
        ConnContext.onFirmwareUpgradeListener = listener;
        // Setting the total to zero means each upgrade takes its total from its own FPS-1 packet,
        // not from an earlier run.
        otaTotalLength = 0;
        IndustrySensorOperate.firmwareUpgrade(address, false, 0, file);
    }

    @Override
    public void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.d("ConnCellularManager", "onCharacterChanged");
        // Every notification is handed to the dispatcher singleton, whatever the command code.
        // This class does not parse replies itself.
        NewProtocolNotifyDataDispatcher.getInstance().dispatchData(gatt, characteristic);
    }

    /**
     * Runs after the MTU exchange succeeds. If the service is missing, it rediscovers, which
     * passes through onServiceDiscover and onMtuChanged again. A missing characteristic or
     * descriptor ends the connection through the reset-and-disconnect path, not the retry path.
     */
    private void enableNotification(BluetoothGatt gatt) {
        String macAddress = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "setNotification " + macAddress);
        if (gatt.getService(UUIDConfig.serviceUUID) == null) {
            LogUtil.d("setNotification ==service is null");
            // Clearing the flag lets onServiceDiscover request the MTU again once rediscovery
            // succeeds.
            ConnContext.isDiscoverServices = false;
            gatt.discoverServices();
            return;
        }
        BluetoothGattCharacteristic characteristic = gatt.getService(UUIDConfig.serviceUUID).getCharacteristic(UUIDConfig.characteristicUUID);
        if (characteristic == null) {
            LogUtil.d("setNotification ==characteristic is null");
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(macAddress);
            return;
        }
        LogUtil.d("ConnCellularManager", "setCharacteristicNotification=" + gatt.setCharacteristicNotification(characteristic, true));
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDConfig.COMMON);
        if (descriptor == null) {
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(macAddress);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        BaseBleManager.getInstance().writeDescripter(macAddress, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID,
                UUIDConfig.COMMON, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Setting the flag here stops a later MTU callback from subscribing a second time. Code 3
        // is recorded before the authentication packet is written.
        ConnContext.isEnableNotify = true;
        connectionStates.put(macAddress, 3);
        SecureRandom random = new SecureRandom();
        // New random bytes fill the shared ConnContext.rngData buffer on each setup.
        // createAuthData builds the packet from that same buffer.
        random.nextBytes(ConnContext.rngData);
        LogUtil.d("ConnCellularManager", "Random8byte=" + Arrays.toString(ConnContext.rngData));
        // The authentication write is posted 20 ms later on the handler, after the descriptor
        // write has been issued.
        ConnContext.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseBleManager.getInstance().writeCharacteristic(macAddress, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, IndustrySensorOperate.createAuthData(ConnContext.rngData));
            }
        }, 20);
    }

    @Override
    public void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        LogUtil.d("ConnCellularManager", "onCharacterWrite : status: " + status + " " + Arrays.toString(value));
        String macAddress = gatt.getDevice().getAddress().toUpperCase();
        // The code stored by the last command decides how this write confirmation is handled. With
        // no code, the link is dropped without retry, and every code except 7 is ignored.
        Integer connectionStateCmd = connectionStates.get(macAddress);
        if (connectionStateCmd == null) {
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(macAddress);
            return;
        }
        switch (connectionStateCmd) {
            case 7:
                if (ConnContext.onFirmwareUpgradeListener != null) {
                    ConnContext.sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //OTA升级过程中 一系列写升级包的操作
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                // The FPS flag is the character at index 5 of the bit string that
                                // Tools.byteToBit builds from header byte 0, parsed as one binary
                                // digit.
                                int fps = Integer.parseInt(Tools.bitFormat(Tools.byteToBit(value[0]).substring(5, 6)), 2);
                                byte[] dataLen = new byte[4];
                                // Bytes 4 to 7 hold the remaining payload length, low byte first.
                                // They are reversed and parsed as hex. If bytesToHexString gives
                                // two digits per byte, 10 27 00 00 becomes 00002710, which is
                                // 10000.
                                System.arraycopy(value, 4, dataLen, 0, dataLen.length);
                                ByteUtil.reverse(dataLen);
                                int remainingPayloadLength = Integer.parseInt(Tools.bytesToHexString(dataLen), 16);
                                // The total is taken from the packet with FPS 1 and kept for the
                                // rest of the upgrade.
                                if (fps == 1) {
                                    //FPS为1，此时把升级包总长度赋值
                                    otaTotalLength = remainingPayloadLength;
                                }
                                // Everything after the first 8 bytes is counted as payload sent in
                                // this packet.
                                int currentDataEffectiveLength = value.length - 8;
                                byte[] index = new byte[4];//包索引 即第几包数据
                                System.arraycopy(value, 1, index, 0, index.length);
                                // The fraction is scaled to a percentage, then truncated by the
                                // int cast before it is reported, so 41.6 becomes 41.
                                float progress = calculateProgress(otaTotalLength, currentDataEffectiveLength, remainingPayloadLength) * 100;
                                LogUtil.d("ConnCellularManager", "send upgrade package progress is : " + progress + "savaOtaTotalDataLength=" + otaTotalLength + "remainingPayloadLength=" + remainingPayloadLength);
                                Log.d("ConnCellularManager", "send upgrade package progress is : " + (int) progress);
                                ConnContext.onFirmwareUpgradeListener.updateProgress((int) progress);
                            } else {
                                // Any write status other than GATT_SUCCESS is reported as
                                // upgradeFailed.
                                ConnContext.onFirmwareUpgradeListener.upgradeFailed();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 计算升级进度
     *
     * @param otaTotalDataLength      总升级包长度
     * @param currentDataLength       当前升级包的升级长度
     * @param remainingPayloadLength  剩余升级包的有效长度
     * @return 升级进度
     */
    private float calculateProgress(int otaTotalDataLength, int currentDataLength, int remainingPayloadLength) {
        // The result is the bytes confirmed so far as a fraction of the total: the total minus
        // what remained before this packet, plus this packet's payload. For total 10000, remaining
        // 6000 and current 160, (10000 - 6000 + 160) / 10000 = 0.416, which the caller reports as
        // 41. On the first packet, remaining equals the total, so the result is current / total.
        return (otaTotalDataLength - remainingPayloadLength + currentDataLength) * 1.0f / otaTotalDataLength;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnectStateChange(BluetoothGatt gatt, int status, int newState) {
        String macAddress = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "onConnectStateChange " + macAddress + " ,status=" + status + " ,newState=" + newState);
        // A non-success status and a clean disconnect both go to reconnectOrDisconnect. A
        // connected report that arrives with isDiscoverServices already set is ignored, so
        // discovery is not started twice.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!ConnContext.isDiscoverServices) {
                    // Code 2 replaces code 1 once the link is up, and Connected is posted before
                    // discovery starts.
                    connectionStates.put(macAddress, 2);
                    if (ConnContext.mOnConnStateListener != null) {
                        //通知连接状态为 已连接
                        ConnContext.sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.Connected));
                    }
                    LogUtil.d("ConnCellularManager", "onConnectStateChange discoverServices");
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                reconnectOrDisconnect(macAddress);
            }
        } else {
            reconnectOrDisconnect(macAddress);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onServiceDiscover(BluetoothGatt gatt, int status) {
        String macAddress = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "onServiceDiscover " + macAddress + " ,status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.d("ConnCellularManager", "onServiceDiscover discoverServices success");
            // Because of this flag, only the first successful discovery requests the MTU. connect
            // and enableNotification clear the flag.
            if (!ConnContext.isDiscoverServices) {
                ConnContext.isDiscoverServices = true;
                // The result comes back through onMtuChanged, which continues the setup.
                gatt.requestMtu(175);
            }
        } else {
            LogUtil.d("ConnCellularManager", "onServiceDiscover discoverServices fail");
            // A failed discovery resets the retry count and disconnects, using the same non-retry
            // path as a missing characteristic.
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(macAddress);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        String macAddress = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "onMtuChanged " + macAddress + " ,status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.d("ConnCellularManager", "onMtuChanged setMTU success");
            // This flag stops a repeated MTU report from subscribing again once notifications are
            // on.
            if (!ConnContext.isEnableNotify) {
                enableNotification(gatt);
            }
        } else {
            LogUtil.d("ConnCellularManager", "onMtuChanged setMTU fail");
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(macAddress);
        }
    }

}
