/*
 * Queries the advertising parameters of the device-info frame in two steps: a status-0 reply's
 * payload, past the 8-byte header and 6 more bytes, is parsed into a configuration held in fields,
 * and a later reply with another status posts that result to the listener registered for the
 * address. Parsing failures leave a null configuration and false success, which is what the
 * listener then receives.
 */
package com.rennotia.industry.progress;

import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

/**
 * 查询设备广播帧类型广播参数配置结果回调
 */
public class QueryDeviceInfoFrameAdvertisingParametersConfiguration extends NewProtocolNotifyProgress {
    /**
     * Holds the parsed result between the data reply and the closing reply.
     */
    private DeviceInfoAdvertisingParametersConfiguration configuration = null;
    private boolean querySucceeded = false;

    /**
     * Needs at least 2 bytes to read the data ID; the fields read after it reach byte 9.
     */
    private void parseConfiguration(String mac, byte[] value) {
        LogUtil.d("decryptData", "data=" + Arrays.toString(value));
        LogUtil.d("decryptData", "data hex=" + RadarSensorUtil.bytesToHexString(value));
        if (value == null || value.length < 2) {
            configuration = null;
            querySucceeded = false;
            return;
        }
        //Data1
        String data1Bix = RadarSensorUtil.byteToBit(value[1]);
        // Byte 1's bit string from character 5 on must parse to data ID 0; any other ID is a
        // failed query.
        int dataID = Integer.parseInt(data1Bix.substring(5), 2);
        if (dataID != 0) {
            configuration = null;
            querySucceeded = false;
            return;

        }
        try {
            DeviceInfoAdvertisingParametersConfiguration deviceInfoAdvertisingParametersConfiguration = new DeviceInfoAdvertisingParametersConfiguration();
            //Data2-3,4,5
            byte[] advertisingIntervalBytes = new byte[4];
            // Bytes 4-7 are reversed so byte 4 becomes least significant before being read as a
            // hex integer for the interval.
            System.arraycopy(value, 4, advertisingIntervalBytes, 0, advertisingIntervalBytes.length);
            RadarSensorUtil.reverse(advertisingIntervalBytes);
            int advertisingInterval = Integer.parseInt(RadarSensorUtil.bytesArrayToHexString(advertisingIntervalBytes), 16);
            deviceInfoAdvertisingParametersConfiguration.setAdvertisingInterval(advertisingInterval);
            //Data3-6
            byte txPower = value[8];
            // Byte 8 is kept as a signed byte, so values above 0x7F become negative.
            deviceInfoAdvertisingParametersConfiguration.setTxPower(txPower);
            //Data3-7
            int isAlwaysAdvertising = value[9] & 0x01;
            // The flag stored is bit 0 of byte 9, so 0 or 1; a payload shorter than 10 bytes
            // throws on these reads and ends in the catch as a failed query.
            deviceInfoAdvertisingParametersConfiguration.setAlwaysAdvertising(isAlwaysAdvertising);

            LogUtil.d("DeviceInfoAdvertisingParametersConfiguration", "configuration=" + deviceInfoAdvertisingParametersConfiguration.toString());
            configuration = deviceInfoAdvertisingParametersConfiguration;
            querySucceeded = true;
        } catch (Exception e) {
            configuration = null;
            querySucceeded = false;
        }

    }

    @Override
    protected void dataChange(String mac, byte[] value) {
        LogUtil.i("ConnManager", "queryDeviceInfoFrameAdvertisingParametersConfiguration，length" + value.length + ",value=" + Arrays.toString(value));
        boolean isEncrypt = isEncrypted(value);
        byte[] data = new byte[value.length - 8];
        System.arraycopy(value, 8, data, 0, data.length);

        if (isEncrypt) {//解密数据
            CipherUtil.encrypt(data);
        }
        int status = parseStatus(value);
        if (status == 0) {
            // Payloads under 6 bytes are ignored; the 6 bytes skipped before parsing are not
            // interpreted here.
            if (data.length < 6) {
                return;
            }
            byte[] realData = new byte[data.length - 6];
            System.arraycopy(data, 6, realData, 0, realData.length);
            parseConfiguration(mac, realData);
        } else {
            OnQueryResultListener listener = ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.get(mac);
            // With no listener registered the stored result is kept and is reported to a listener
            // present at a later closing reply.
            if (listener == null) return;
            // The result is taken and the fields are cleared, so the next query does not report it again.
            final boolean reportedSuccess = querySucceeded;
            final DeviceInfoAdvertisingParametersConfiguration reportedConfiguration = configuration;
            querySucceeded = false;
            configuration = null;
            // The listener is removed inside the posted task, after it has been called, so it
            // stays in the map until the task runs.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnQueryResult(reportedSuccess, reportedConfiguration);
                    ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.remove(mac);
                }
            });
        }
    }

}
