/*
 * Manages the Bluetooth LE session with a radar sensor and sends its configuration commands.
 * connect hands this object to BaseBleManager as the GATT callback, and the callbacks then run in
 * a fixed chain: onConnectStateChange starts service discovery, onServiceDiscover requests the
 * MTU, onMtuChanged calls setNotification, and that enables notifications and writes an
 * authentication frame built from fresh random bytes. A failure at any step either retries through
 * retryConnect or ends in ConnContext.setIndustrySensorDisConnect. Every command method first
 * checks its arguments, then uppercases the MAC, records a numeric operation code in
 * connectionStates, registers its listener in a ConnContext map, and hands the work to
 * RadarSensorOperate. The connection flags and retry counter are single static ConnContext fields,
 * not per-MAC values, and incoming notifications are all forwarded to
 * NewProtocolNotifyDataDispatcher.
 */
package com.melrelix.radar.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melrelix.radar.bean.CoordinateBean;
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.MillimeterWaveRadarSensor;
import com.melrelix.radar.bean.RadarMonitorAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.RadarPeopleCoordinateMonitorParametersConfiguration;
import com.melrelix.radar.bean.RadarPeopleFlowMonitorParametersConfiguration;
import com.melrelix.radar.bean.RadarSensor;
import com.melrelix.radar.enums.ColorTable;
import com.melrelix.radar.enums.MSensorConnectionState;
import com.melrelix.radar.enums.PeopleCoordinateMonitorCommandKeys;
import com.melrelix.radar.enums.PeopleFlowMonitorCommandKeys;
import com.melrelix.radar.frames.RadarFirmwareType;
import com.melrelix.radar.interfaces.BluetoothListener;
import com.melrelix.radar.interfaces.OnConnCallback;
import com.melrelix.radar.interfaces.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.utils.AESUtil;
import com.rennotia.industry.utils.ByteUtil;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorEncryptUtil;
import com.melrelix.radar.utils.Tools;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.config.UUIDConfig;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as both the public entry point for sensor operations and the GATT callback target; every
 * callback uppercases the device address so it matches the keys written by the command methods.
 */
class ConnRadarManager extends BluetoothListener implements OnConnCallback {
    /**
     * Kept from the most recent connect call so that retryConnect can reconnect later with the
     * same Context.
     */
    private Context context;
    /**
     * Total upgrade payload length taken from the first upgrade frame whose packet type is 1; it
     * is the denominator of the progress fraction and firmwareUpgrade sets it back to 0.
     */
    private int otaTotalDataLength = 0;
    // Per-MAC state code of the operation currently in progress
    private ConcurrentHashMap<String, Integer> connectionStates = ConnContext.connectionStateMap;
    /**
     * Shared ConnContext map keyed by uppercased MAC; every set, reset, power-off and LED call
     * stores its listener here, and a later call for the same MAC replaces the earlier listener.
     */
    private ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigListeners;
    /**
     * Each query map holds one pending listener per MAC, and a repeated query for the same device
     * overwrites the previous one.
     */
    private ConcurrentHashMap<String, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration>> deviceInfoQueryListeners;
    private ConcurrentHashMap<String, OnQueryResultListener<RadarMonitorAdvertisingParametersConfiguration>> radarMonitorQueryListeners;
    private ConcurrentHashMap<String, OnQueryResultListener<MillimeterWaveRadarSensor>> millimeterWaveQueryListeners;
    /**
     * Accepted advPower values, compared as text through String.valueOf, so -4 passes while -5 or
     * 2 throws IllegalArgumentException.
     */
    private String[] txPowerValues = {"-40","-20", "-16", "-12", "-8", "-4", "0", "4"};
    private String decimalPattern = "^-?\\d+(\\.\\d)?"; // 可选负号后跟整数部分，最多允许一位小数

    /**
     * The fields are aliases of static ConnContext maps rather than copies, so every instance of
     * this class reads and writes the same shared state.
     */
    public ConnRadarManager() {
        ConcurrentHashMap<String, RadarSensor> connectionMap = ConnContext.connectionMap;
        modifyConfigListeners = ConnContext.modifyConfigurationListenerMap;
        ConcurrentHashMap<String, OnReceiveDataListener<HtHistoryData>> htHistoryDataListenerMap = ConnContext.htHistoryDataListenerMap;
        ConcurrentHashMap<String, OnQueryResultListener<Integer>> getTemperatureUnitListenerMap = ConnContext.getTemperatureUnitListenerMap;
        deviceInfoQueryListeners = ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap;
        radarMonitorQueryListeners = ConnContext.queryRadarMonitorFrameAdvertisingParametersConfigurationListenerMap;
        ConcurrentHashMap<String, OnQueryResultListener<RadarPeopleFlowMonitorParametersConfiguration>> queryRadarPeopleFlowMonitorParametersConfigurationListenerMap = ConnContext.queryRadarPeopleFlowMonitorParametersConfigurationListenerMap;
        ConcurrentHashMap<String, OnQueryResultListener<RadarPeopleCoordinateMonitorParametersConfiguration>> queryRadarPeopleCoordinateMonitorParametersConfigurationListenerMap = ConnContext.queryRadarPeopleCoordinateMonitorParametersConfigurationListenerMap;
        millimeterWaveQueryListeners = ConnContext.queryRadarFirmwareTypeListenerMap;
    }

    /**
     * Stored statically; every connection event in this class checks it for null and posts to it
     * through ConnContext.sHandler, so passing null silences state updates.
     */
    @Override
    public void setOnConnStateListener(OnConnStateListener onConnStateListener) {
        ConnContext.mOnConnStateListener = onConnStateListener;
    }

    /**
     * ISO-8859-1 maps each character from U+0000 to U+00FF to exactly one byte, so a 16-character
     * string yields a 16-byte key; characters outside that range become '?'. The same array goes
     * to all three cipher helpers, so they share one key.
     */
    @Override
    public void setSecretKey(String secretKey) {
        byte[] aesKey;
        aesKey = secretKey.getBytes(Charset.forName("ISO-8859-1"));
        RadarSensorEncryptUtil.setCbcKey(aesKey);
        AESUtil.getInstance().setAesIvKey(aesKey);
        CipherUtil.setCbcKey(aesKey);
    }

    @Override
    public void connect(Context context, RadarSensor model) {
        // A null model is ignored silently, but a model whose MAC is null throws at toUpperCase.
        if (model == null) return;
        ConnContext.industrialHtSensorModel = model;
        connect(context, model.getMacAddress().toUpperCase());
    }

    @Override
    public void connect(final Context context, final String mac) {
        this.context = context;
        // Clearing both flags makes the discovery and notification steps run again for this
        // attempt; if they stayed set from an earlier session, the callback chain would stop
        // early.
        ConnContext.isDiscoverServices = false;
        ConnContext.isEnableNotify = false;
        // Enables retryConnect for this attempt; disConnect resets only the counter and does not
        // clear this flag.
        ConnContext.isNeedRetryConnect = true;
        final String finalMac = mac.toUpperCase();
        ConnContext.connectedMacAddress = finalMac;
        // Code 1 marks a connection attempt in progress for this MAC.
        connectionStates.put(finalMac, 1);
        // The connection request itself runs on the handler thread, and this object is passed as
        // the callback receiver.
        ConnContext.sHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseBleManager.getInstance().connectToDevice(context, finalMac, ConnRadarManager.this);
            }
        });
        // Connecting is announced only on the first attempt; a reconnect from retryConnect finds
        // RETRY_COUNT above 0 and skips it.
        if (ConnContext.RETRY_COUNT == 0 && ConnContext.mOnConnStateListener != null) {
            ConnContext.sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(finalMac, MSensorConnectionState.Connecting));
        }
        // Removing the pending runnable before posting it again keeps exactly one 20-second timer
        // per attempt, even when connect is called repeatedly.
        ConnContext.sHandler.removeCallbacks(ConnContext.connRunnable);
        ConnContext.sHandler.postDelayed(ConnContext.connRunnable, 20 * 1000L);
    }

    @Override
    public void disConnect(String mac) {
        // An empty or null MAC is ignored; otherwise the retry counter is cleared before
        // disconnecting so the next connect starts fresh.
        if (TextUtils.isEmpty(mac)) return;
        ConnContext.resetRetryCount();
        mac = mac.toUpperCase();
        ConnContext.disconnectIndustrySensor(mac);
    }

    /**
     * Duplicate successful callbacks are ignored through isDiscoverServices. A failed discovery
     * ends the session without any retry.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onServiceDiscover(BluetoothGatt gatt, int status) {
        String mac = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "onServiceDiscover " + mac + " ,status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (!ConnContext.isDiscoverServices) {
                ConnContext.isDiscoverServices = true;
                // The chain continues in onMtuChanged once the device answers this request.
                gatt.requestMtu(175);
            }
        } else {
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(mac);
        }
    }

    /**
     * A successful status with STATE_CONNECTED starts discovery unless it is already underway, and
     * intermediate states are ignored. STATE_DISCONNECTED, or any status other than GATT_SUCCESS
     * whatever the new state, goes to retryConnect.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnectStateChange(BluetoothGatt gatt, int status, int newState) {
        final String finalMac = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "onConnectStateChange " + finalMac + " ,status=" + status + " ,newState=" + newState);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!ConnContext.isDiscoverServices) {
                    // Code 2 means the link is up but not yet authenticated.
                    connectionStates.put(finalMac, 2);
                    if (ConnContext.mOnConnStateListener != null) {
                        ConnContext.sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(finalMac, MSensorConnectionState.Connected));
                    }
                    gatt.discoverServices();
                }
                return;
            } else if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
        }
        retryConnect(finalMac);
    }

    /**
     * With retry enabled, a counter below the limit is incremented, the link is dropped, and a
     * reconnect runs 10 ms later; reaching the limit gives up and reports a disconnect. For
     * example, with a limit of 3, failures at counts 0, 1 and 2 each reconnect, and the failure at
     * count 3 ends the session. The check is for equality, so the counter must never skip past the
     * limit.
     */
    private void retryConnect(final String mac) {
        if (ConnContext.isNeedRetryConnect) {
            if (ConnContext.RETRY_COUNT == ConnContext.MAX_RETRY_COUNT_LIMIT) {
                ConnContext.resetRetryCount();
                ConnContext.setIndustrySensorDisConnect(mac);
            } else {
                ConnContext.RETRY_COUNT += 1;
                ConnContext.disconnectIndustrySensor(mac);
                ConnContext.sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This goes through the public connect method, which resets the discovery
                        // and notification flags and re-arms the 20-second timer.
                        connect(context, mac);
                    }
                }, 10);
            }
        } else {
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(mac);
        }
    }

    /**
     * Notifications are set up only once per attempt; an MTU failure ends the session without a
     * retry.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMtuChanged(final BluetoothGatt gatt, int mtu, int status) {
        final String mac = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "onMtuChanged " + mac + " ,status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (!ConnContext.isEnableNotify) {
                setNotification(gatt);
            }
        } else {
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(mac);
        }
    }

    /**
     * If the service is missing, clearing isDiscoverServices and running discovery again loops
     * back through onServiceDiscover, requestMtu and onMtuChanged to this method. A missing
     * characteristic or descriptor, by contrast, ends the session.
     */
    private void setNotification(BluetoothGatt gatt) {
        final String mac = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d("ConnCellularManager", "setNotification " + mac);
        if (gatt.getService(UUIDConfig.serviceUUID) == null) {
            LogUtil.d("setNotification ==service is null");
            ConnContext.isDiscoverServices = false;
            gatt.discoverServices();
            return;
        }
        BluetoothGattCharacteristic sensorDataCharacter = gatt.getService(UUIDConfig.serviceUUID).getCharacteristic(UUIDConfig.characteristicUUID);
        if (sensorDataCharacter == null) {
            LogUtil.d("setNotification ==characteristic is null");
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(mac);
            return;
        }
        LogUtil.d("ConnCellularManager", "setCharacteristicNotification=" + gatt.setCharacteristicNotification(sensorDataCharacter, true));
        BluetoothGattDescriptor sensorCharacterDescriptor = sensorDataCharacter.getDescriptor(UUIDConfig.COMMON);
        if (sensorCharacterDescriptor == null) {
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(mac);
            return;
        }
        // The descriptor value is set locally, and the write is then issued through BaseBleManager
        // with the value passed explicitly.
        sensorCharacterDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        BaseBleManager.getInstance().writeDescripter(mac, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, UUIDConfig.COMMON, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Code 3 records that notifications are enabled and authentication is underway for this
        // MAC.
        ConnContext.isEnableNotify = true;
        connectionStates.put(mac, 3);
        // The random bytes stay in the shared ConnContext.rngData and are the input from which the
        // authentication frame is built.
        new SecureRandom().nextBytes(ConnContext.rngData);
        LogUtil.d("ConnCellularManager", "Random8byte=" + Arrays.toString(ConnContext.rngData));
        // The authentication frame is queued 20 ms after the descriptor write was requested, so
        // the two writes are issued in that order.
        ConnContext.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseBleManager.getInstance().writeCharacteristic(mac, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, RadarSensorOperate.createAuthData(ConnContext.rngData));
            }
        }, 20);
    }

    /**
     * A write confirmation for a MAC with no recorded operation code ends that session. Only code
     * 7, with a registered upgrade listener, leads to progress reporting; confirmations under any
     * other code are ignored here.
     */
    @Override
    public void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final byte[] value = characteristic.getValue();
        LogUtil.d("ConnCellularManager", "onCharacterWrite : status: " + status + " " + Arrays.toString(value));
        final String mac = gatt.getDevice().getAddress().toUpperCase();
        final Integer connectionState = connectionStates.get(mac);
        if(connectionState == null){
            ConnContext.resetRetryCount();
            ConnContext.setIndustrySensorDisConnect(mac);
            return;
        }
        // 7: firmware upgrade in progress
        if (connectionState == 7 && ConnContext.onFirmwareUpgradeListener != null) {
            ConnContext.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Takes the single character at index 5 of the bit string Tools.byteToBit
                        // builds from the frame's first byte, and parses it as binary to get the
                        // packet type, 0 or 1.
                        String sendSuccess = Tools.bitFormat(Tools.byteToBit(value[0]).substring(5, 6));
                        int packetTYpe = Integer.parseInt(sendSuccess, 2);
                        byte[] remainingPayloadLengthByte = new byte[4];
                        // Bytes 4 to 7 are a little-endian length: reversing them and reading them
                        // as hex turns 10 27 00 00 into "00002710", which is 10000. The frame must
                        // therefore be at least 8 bytes long.
                        System.arraycopy(value, 4, remainingPayloadLengthByte, 0, remainingPayloadLengthByte.length);
                        ByteUtil.reverse(remainingPayloadLengthByte);
                        String remainingPayloadLengthString = Tools.bytesToHexString(remainingPayloadLengthByte);
                        int remainingPayloadLength = Integer.parseInt(remainingPayloadLengthString,16);
                        // On the first packet the remaining length equals the whole payload, so
                        // that value becomes the total.
                        if(packetTYpe == 1){
                            otaTotalDataLength = remainingPayloadLength;
                        }
                        // Payload size is the frame length minus its 8 header bytes.
                        int currentPayloadLength = value.length - 8;
                        byte[] totalPayloadLengthByte = new byte[4];
                        System.arraycopy(value, 1, totalPayloadLengthByte, 0, totalPayloadLengthByte.length);
                        // With a total of 10000, the first frame carries 200 bytes with 10000
                        // remaining, giving 200/10000 = 2%. A later frame with 2000 remaining and
                        // 200 carried gives (8000 + 200)/10000 = 82%, and the last frame with 200
                        // remaining gives 100%.
                        float progress = calculateProgress(otaTotalDataLength,currentPayloadLength,remainingPayloadLength) * 100;
                        LogUtil.d("ConnCellularManager","send upgrade package progress is : " + progress + "savaOtaTotalDataLength="+otaTotalDataLength +"remainingPayloadLength="+remainingPayloadLength);
                        // The cast truncates, so 82.9 is reported as 82.
                        int progress1 = (int) progress;
                        Log.d("ConnCellularManager", "send upgrade package progress is : " + progress1);
                        ConnContext.onFirmwareUpgradeListener.updateProgress(progress1);
                    } else {
                        // A failed write reports failure, but the listener and code 7 remain in
                        // place.
                        ConnContext.onFirmwareUpgradeListener.upgradeFailed();
                    }
                }
            });
        }
    }

    /**
     * Bytes already sent (total minus remaining) plus the bytes in this frame, divided by the
     * total, gives a fraction from 0 to 1.
     */
    private float calculateProgress(int savaOtaTotalDataLength, int currentPayloadLength, int remainingPayloadLength) {
        return (savaOtaTotalDataLength - remainingPayloadLength + currentPayloadLength) * 1.0f / savaOtaTotalDataLength;
    }

    @Override
    public void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.d("ConnCellularManager", "onCharacterChanged");
        // This class does not parse incoming notifications; each one is passed whole to the
        // dispatcher singleton.
        NewProtocolNotifyDataDispatcher.getInstance().dispatchData(gatt, characteristic);
    }

    @Override
    public void firmwareUpgrade(String address, boolean isReboot, int type, byte[] data, OnFirmwareUpgradeListener listener) {
        // Both checks throw NullPointerException, even when the input is non-null but empty.
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        if (data == null || data.length == 0) {
            throw new NullPointerException("upgradeData is null");
        }
        address = address.toUpperCase();
        Log.e("ConnCellularManager", "firmwareUpgrade " + address + " size：" + data.length);
        // The state is set to 7 and the length is cleared before any data is sent; this way the
        // write confirmations count toward this upgrade and are not measured against the previous
        // upgrade's total.
        connectionStates.put(address, 7);
        ConnContext.onFirmwareUpgradeListener = listener;
        otaTotalDataLength = 0;
        RadarSensorOperate.firmwareUpgrade(address, isReboot,type, data);
    }

    @Override
    public void queryDeviceInfoFrameAdvertisingParametersConfiguration(String address, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> onQueryResultListener) {
        // Unlike the setters, the address is not checked here, so a null address throws at
        // toUpperCase. Code 12 marks this query.
        address = address.toUpperCase();
        connectionStates.put(address, 12);
        deviceInfoQueryListeners.put(address, onQueryResultListener);
        RadarSensorOperate.queryDeviceInfoFrameAdvertisingParametersConfiguration(address);
    }

    @Override
    public void setDeviceInfoFrameAdvertisingParametersConfiguration(String address, int advInterval, int advPower, OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        // Only zero is rejected, so negative intervals pass this check.
        if (advInterval == 0) {
            throw new IllegalArgumentException("Invalid value of advertisingInterval ");
        }
        if(!Arrays.asList(txPowerValues).contains(String.valueOf(advPower))) {
            throw new IllegalArgumentException("Invalid value of txPower ");
        }
        address = address.toUpperCase();
        // Code 11 marks a device-info advertising write.
        connectionStates.put(address, 11);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.setDeviceInfoFrameAdvertisingParametersConfiguration(address, advInterval, advPower);
    }

    @Override
    public void queryRadarFrameAdvertisingParametersConfiguration(String address, OnQueryResultListener<RadarMonitorAdvertisingParametersConfiguration> onQueryResultListener) {
        address = address.toUpperCase();
        // Code 14 marks this query, and the listener replaces any earlier one for the MAC.
        connectionStates.put(address, 14);
        radarMonitorQueryListeners.put(address, onQueryResultListener);
        RadarSensorOperate.queryRadarFrameAdvertisingParametersConfiguration(address);
    }

    @Override
    public void setRadarFrameAdvertisingParametersConfiguration(String address, int advInterval, int advPower, OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        if (advInterval == 0) {
            throw new IllegalArgumentException("Invalid value of advertisingInterval ");
        }
        if(!Arrays.asList(txPowerValues).contains(String.valueOf(advPower))) {
            throw new IllegalArgumentException("Invalid value of txPower ");
        }
        address = address.toUpperCase();
        // Code 13 marks a radar-frame advertising write, and the checks match the device-info
        // setter.
        connectionStates.put(address, 13);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.setRadarFrameAdvertisingParametersConfiguration(address, advInterval, advPower);
    }

    @Override
    public void queryMillimeterWaveRadarSensorType(String address, OnQueryResultListener<MillimeterWaveRadarSensor> onQueryResultListener) {
        address = address.toUpperCase();
        // Code 15 marks the sensor-type query, and the result listener comes from the
        // firmware-type map.
        connectionStates.put(address, 15);
        millimeterWaveQueryListeners.put(address, onQueryResultListener);
        RadarSensorOperate.queryMillimeterWaveRadarSensorType(address);
    }

    @Override
    public void resetRadarFirmware(String address, RadarFirmwareType type, OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        address = address.toUpperCase();
        // Code 22 marks a firmware reset for the given type.
        connectionStates.put(address, 22);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.resetRadarFirmware(address, type);
    }

    @Override
    public void reset(String address, OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        address = address.toUpperCase();
        // Code 20 marks a reset.
        connectionStates.put(address, 20);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.reset(address);
    }

    @Override
    public void powerOff(String address, OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        address = address.toUpperCase();
        // Code 21 marks a power-off.
        connectionStates.put(address, 21);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.powerOff(address);
    }

    @Override
    public void setRadarPeopleCoordinateMonitorConfiguration(String address, Map<PeopleCoordinateMonitorCommandKeys,Object> configuration,OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        // Each entry is checked against the range for its key, and keys without a case pass
        // unchecked. A numeric value that is not an Integer throws ClassCastException, and a null
        // value throws on unboxing. The first bad entry aborts the call before any state is
        // recorded.
        for(Map.Entry<PeopleCoordinateMonitorCommandKeys,Object> entry : configuration.entrySet()){
            PeopleCoordinateMonitorCommandKeys key = entry.getKey();
            switch (key){
                case SCAN_TIME:
                    if((Integer)entry.getValue() < 100 || (Integer)entry.getValue() > 10000){
                        throw new IllegalArgumentException("Invalid value of SCAN_TIME ");
                    }
                    break;
                case MONITOR_TIME:
                    if((Integer)entry.getValue() < 1 || (Integer)entry.getValue() > 99){
                        throw new IllegalArgumentException("Invalid value of MONITOR_TIME ");
                    }
                    break;
                case SENS:
                    if((Integer)entry.getValue() < 1 || (Integer)entry.getValue() > 19){
                        throw new IllegalArgumentException("Invalid value of SENS ");
                    }
                    break;
                case RANGE:
                    if((Integer)entry.getValue() < 100 || (Integer)entry.getValue() > 1000){
                        throw new IllegalArgumentException("Invalid value of RANGE ");
                    }
                    break;
                case HEAT_TIME:
                    if((Integer)entry.getValue() < 10 || (Integer)entry.getValue() > 999){
                        throw new IllegalArgumentException("Invalid value of HEAT_TIME ");
                    }
                    break;
                case WINDOWS1:
                case WINDOWS2:
                case WINDOWS3:
                case DOOR1:
                case DOOR2:
                case DOOR3:
                    // Each window or door needs exactly two points. The text form of every
                    // coordinate must match decimalPattern and the value must lie within -3 to 3:
                    // 1.5 passes, text of 1.25 fails the pattern, and 3.5 passes the pattern but
                    // fails the range.
                    List<CoordinateBean> coordinateBeans = (List<CoordinateBean>) entry.getValue();
                    if(coordinateBeans == null || coordinateBeans.size() != 2){
                        throw new IllegalArgumentException("Invalid value of Coordinate ");
                    }
                    if (!String.valueOf(coordinateBeans.get(0).getX()).matches(decimalPattern) ||
                            !String.valueOf(coordinateBeans.get(0).getY()).matches(decimalPattern) ||
                            !String.valueOf(coordinateBeans.get(1).getX()).matches(decimalPattern) ||
                            !String.valueOf(coordinateBeans.get(1).getY()).matches(decimalPattern)
                    ){
                        throw new IllegalArgumentException("Invalid value of Coordinate ,Only one decimal place is supported");
                    }else if(coordinateBeans.get(0).getX() < -3 || coordinateBeans.get(0).getX() > 3
                            || coordinateBeans.get(0).getY() < -3 || coordinateBeans.get(0).getY() > 3
                            || coordinateBeans.get(1).getX() < -3 || coordinateBeans.get(1).getX() > 3
                            || coordinateBeans.get(1).getY() < -3 || coordinateBeans.get(1).getY() > 3
                    ){
                        throw new IllegalArgumentException("Invalid value of Coordinate ");
                    }
                    break;
            }
        }
        address = address.toUpperCase();
        // Code 16 is shared with the people-flow setter.
        connectionStates.put(address, 16);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.setRadarPeopleCoordinateMonitorConfiguration(address, configuration);
    }

    @Override
    public void setRadarPeopleFlowMonitorConfiguration(String address, Map<PeopleFlowMonitorCommandKeys,Object> configuration,OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        // The value ranges are inclusive. SCAN_XNEGA must lie from -300 to -1, because zero is
        // rejected, while SCAN_YNEGA may lie from -300 to 0.
        for(Map.Entry<PeopleFlowMonitorCommandKeys,Object> entry : configuration.entrySet()){
            PeopleFlowMonitorCommandKeys key = entry.getKey();
            switch (key){
                case SCAN_TIME:
                    if((Integer)entry.getValue() < 100 || (Integer)entry.getValue() > 10000){
                        throw new IllegalArgumentException("Invalid value of SCAN_TIME ");
                    }
                    break;
                case VERTICAL_HEIGHT:
                    if((Integer)entry.getValue() < 50 || (Integer)entry.getValue() > 500){
                        throw new IllegalArgumentException("Invalid value of VERTICAL_HEIGHT ");
                    }
                    break;
                case SCAN_HEIGHT:

                    if((Integer)entry.getValue() < 50 || (Integer)entry.getValue() > 500){
                        throw new IllegalArgumentException("Invalid value of SCAN_HEIGHT ");
                    }
                    break;
                case SCAN_XPOSI:
                    if((Integer)entry.getValue() < 0 || (Integer)entry.getValue() > 300){
                        throw new IllegalArgumentException("Invalid value of SCAN_XPOSI ");
                    }
                    break;
                case SCAN_XNEGA:
                    if((Integer)entry.getValue() < -300 || (Integer)entry.getValue() >= 0){
                        throw new IllegalArgumentException("Invalid value of SCAN_XNEGA ");
                    }
                    break;
                case SCAN_YPOSI:
                    if((Integer)entry.getValue() < 0 || (Integer)entry.getValue() > 300){
                        throw new IllegalArgumentException("Invalid value of SCAN_YPOSI ");
                    }
                    break;
                case SCAN_YNEGA:
                    if((Integer)entry.getValue() < -300 || (Integer)entry.getValue() > 0){
                        throw new IllegalArgumentException("Invalid value of SCAN_YNEGA ");
                    }
                    break;
                // Each bound is checked against its partner only when the partner is present, so
                // the result does not depend on iteration order. XNEGA -50 with XPOSI 100 passes,
                // while XNEGA 50 with XPOSI 50 throws.
                case XPOSI:
                    int xPosi = (int) entry.getValue();
                    if (xPosi < -100 || xPosi > 300) {
                        throw new IllegalArgumentException("Invalid value of XPOSI ");
                    }
                    if (configuration.containsKey(PeopleFlowMonitorCommandKeys.XNEGA) && (int) configuration.get(PeopleFlowMonitorCommandKeys.XNEGA) >= xPosi) {
                        throw new IllegalArgumentException("XPOSI must be greater than XNEGA");
                    }
                    break;
                case XNEGA:
                    int xNega = (int) entry.getValue();
                    if (xNega < -300 || xNega > 100) {
                        throw new IllegalArgumentException("Invalid value of XNEGA ");
                    }
                    if (configuration.containsKey(PeopleFlowMonitorCommandKeys.XPOSI) && xNega >= (int) configuration.get(PeopleFlowMonitorCommandKeys.XPOSI)) {
                        throw new IllegalArgumentException("XPOSI must be greater than XNEGA");
                    }
                    break;
                // The Y pair follows the same rule as X: each value must lie within its own range
                // and YNEGA must be strictly below YPOSI.
                case YPOSI:
                    int yPosi = (int) entry.getValue();
                    if (yPosi < -100 || yPosi > 300) {
                        throw new IllegalArgumentException("Invalid value of YPOSI ");
                    }
                    if (configuration.containsKey(PeopleFlowMonitorCommandKeys.YNEGA) && (int) configuration.get(PeopleFlowMonitorCommandKeys.YNEGA) >= yPosi) {
                        throw new IllegalArgumentException("YPOSI must be greater than YNEGA");
                    }
                    break;
                case YNEGA:
                    int yNega = (int) entry.getValue();
                    if (yNega < -300 || yNega > 100) {
                        throw new IllegalArgumentException("Invalid value of YNEGA ");
                    }
                    if (configuration.containsKey(PeopleFlowMonitorCommandKeys.YPOSI) && yNega >= (int) configuration.get(PeopleFlowMonitorCommandKeys.YPOSI)) {
                        throw new IllegalArgumentException("YPOSI must be greater than YNEGA");
                    }
                    break;
                case SENS:
                    if((Integer)entry.getValue() < 1 || (Integer)entry.getValue() > 19){
                        throw new IllegalArgumentException("Invalid value of SENS ");
                    }
                    break;
                case HEAT_TIME:
                    if((Integer)entry.getValue() < 10 || (Integer)entry.getValue() > 999){
                        throw new IllegalArgumentException("Invalid value of HEAT_TIME ");
                    }
                    break;
            }
        }
        address = address.toUpperCase();
        // Uses the same code 16 as the coordinate setter, so that code alone does not tell the two
        // configurations apart.
        connectionStates.put(address, 16);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.setRadarPeopleFlowMonitorConfiguration(address, configuration);
    }

    @Override
    public void openRadarSelfLearning(String address, OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        address = address.toUpperCase();
        connectionStates.put(address, 23);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        // Code 23 is recorded, and the firmware type is always the people-coordinate frame,
        // whatever the device runs.
        RadarSensorOperate.openRadarSelfLearning(address, RadarFirmwareType.PEOPLE_COORDINATE_INFOMATION_FRAME);
    }

    @Override
    public void setLEDParameters(String address, ColorTable colorTable, int flashingCycle, int lightingDuration, int cycleDuration, int brightness, OnModifyConfigurationListener onModifyConfigurationListener) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("macAddress is null");
        }
        // The three timing values must each lie from 1 to 65535, which fits an unsigned 16-bit
        // field, and brightness must lie from 1 to 100; colorTable is not checked.
        if(flashingCycle < 1 || flashingCycle > 65535)
            throw new IllegalArgumentException("Invalid value of totalOperationTime ");
        if(lightingDuration < 1 || lightingDuration > 65535)
            throw new IllegalArgumentException("Invalid value of singleCycleLightingTime ");
        if(cycleDuration < 1 || cycleDuration > 65535)
            throw new IllegalArgumentException("Invalid value of singleCycleTime ");
        if(brightness < 1 || brightness > 100)
            throw new IllegalArgumentException("Invalid value of brightness ");
        address = address.toUpperCase();
        // Code 17 marks an LED parameter write.
        connectionStates.put(address, 17);
        modifyConfigListeners.put(address, onModifyConfigurationListener);
        RadarSensorOperate.setLEDParameters(address, colorTable, flashingCycle, lightingDuration, cycleDuration, brightness);
    }
}
