/*
 * Answers a query for device-info advertising parameters in two steps. A type-0 frame has its
 * header stripped, its payload passed through CipherUtil.encrypt when flagged and six more bytes
 * dropped, and the rest is parsed into advertisingParameters and parseSuccess. A frame of any
 * other type then hands that stored pair to the OnQueryResultListener registered for the address.
 * The two fields are the only state kept between frames, so the data frame has to arrive first.
 */
package com.melrelix.radar.progress;

import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.melrelix.radar.manager.ConnContext;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;

import java.util.Arrays;

public class QueryDeviceInfoFrameAdvertisingParametersConfiguration extends NewProtocolNotifyProgress {
    private DeviceInfoAdvertisingParametersConfiguration advertisingParameters = null;
    private boolean parseSuccess = false;

    private void parseDeviceAdvertisingParameters(String address, byte[] decryptData) {
        LogUtil.d("decryptData", "data=" + Arrays.toString(decryptData));
        LogUtil.d("decryptData", "data hex=" + RadarSensorUtil.bytesToHexString(decryptData));
        if (decryptData == null || decryptData.length == 0) {
            advertisingParameters = null;
            parseSuccess = false;
            return;
        }
        // Mode is the bit string of byte 1 from index 5 on. Given the 8-character strings that
        // getFrameType relies on, that is the low three bits, and only mode 0 is accepted here.
        int mode = Integer.parseInt(RadarSensorUtil.byteToBit(decryptData[1]).substring(5), 2);
        if (mode != 0) {
            advertisingParameters = null;
            parseSuccess = false;
            return;
        }
        try {
            DeviceInfoAdvertisingParametersConfiguration configuration = new DeviceInfoAdvertisingParametersConfiguration();
            byte[] time = new byte[4];
            System.arraycopy(decryptData, 4, time, 0, 4);
            // The interval is little-endian: bytes E8 03 00 00 become 000003E8, or 1000. A value
            // with the top bit set does not fit parseInt and ends in the catch as a failure.
            RadarSensorUtil.reverse(time);
            configuration.setAdvertisingInterval(Integer.parseInt(RadarSensorUtil.bytesArrayToHexString(time), 16));
            configuration.setTxPower(decryptData[8]);
            // Only bit 0 of byte 9 is kept, so 0x03 gives 1.
            configuration.setAlwaysAdvertising(decryptData[9] & 0x01);
            LogUtil.d("DeviceInfoAdvertisingParametersConfiguration", "configuration=" + configuration.toString());
            advertisingParameters = configuration;
            parseSuccess = true;
        } catch (Exception exception) {
            advertisingParameters = null;
            parseSuccess = false;
        }
    }

    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.i("ConnManager","queryDeviceInfoFrameAdvertisingParametersConfiguration，length" + value.length + ",value=" + Arrays.toString(value));
        boolean isEncrypted = isEncrypted(value);
        int len = value.length - 8;
        byte[] data = new byte[len];
        System.arraycopy(value, 8, data, 0, len);
        if (isEncrypted) {
            CipherUtil.encrypt(data);
        }

        if (getFrameType(value) == 0) {
            byte[] finalData = new byte[len - 6];
            System.arraycopy(data, 6, finalData, 0, len - 6);
            parseDeviceAdvertisingParameters(address, finalData);
        } else {
            // The result is taken and the fields are cleared, so the next query does not report it again.
            final boolean reportedSuccess = parseSuccess;
            final DeviceInfoAdvertisingParametersConfiguration reportedConfiguration = advertisingParameters;
            parseSuccess = false;
            advertisingParameters = null;
            post(new Runnable() {
                @Override
                public void run() {
                    OnQueryResultListener listener = ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.get(address);
                    if (listener != null) {
                        // The listener is removed only after it has been called. With no listener
                        // registered, the result is dropped.
                        listener.OnQueryResult(reportedSuccess, reportedConfiguration);
                        ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.remove(address);
                    }
                }
            });
        }
    }
}
