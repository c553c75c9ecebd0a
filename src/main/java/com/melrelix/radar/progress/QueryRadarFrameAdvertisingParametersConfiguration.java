/*
 * Answers a query for radar-frame advertising parameters in two steps. A type-0 frame has its
 * 8-byte header removed, its payload passed through CipherUtil.encrypt when the encrypted bit is
 * set and six more bytes skipped, and the rest is parsed into radarAdvertisingParameters and
 * parseSuccess. A frame of any other type later hands that stored pair to the listener kept for
 * the address in ConnContext. Those two fields carry the result from the first frame to the
 * second, so their order matters.
 */
package com.melrelix.radar.progress;

import com.melrelix.radar.bean.RadarMonitorAdvertisingParametersConfiguration;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.melrelix.radar.manager.ConnContext;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;

import java.util.Arrays;

public class QueryRadarFrameAdvertisingParametersConfiguration extends NewProtocolNotifyProgress {

    private RadarMonitorAdvertisingParametersConfiguration radarAdvertisingParameters = null;
    private boolean parseSuccess = false;

    private void parseRadarAdvertisingParameters(String address, byte[] decryptData) {
        LogUtil.d("decryptData", "data=" + Arrays.toString(decryptData));
        LogUtil.d("decryptData", "data hex=" + RadarSensorUtil.bytesToHexString(decryptData));
        if (decryptData == null || decryptData.length == 0) {
            radarAdvertisingParameters = null;
            parseSuccess = false;
            return;
        }
        // Takes the low three bits of byte 1, reading the bit string from index 5 on. Radar-frame
        // parameters need mode 1, so a reply whose mode is 0 or any other value is rejected as a
        // failure.
        int mode = Integer.parseInt(RadarSensorUtil.byteToBit(decryptData[1]).substring(5), 2);
        if (mode != 1) {
            radarAdvertisingParameters = null;
            parseSuccess = false;
            return;
        }
        try {
            RadarMonitorAdvertisingParametersConfiguration configuration = new RadarMonitorAdvertisingParametersConfiguration();
            byte[] time = new byte[4];
            System.arraycopy(decryptData, 4, time, 0, 4);
            // Bytes 4..7 are little-endian: 64 00 00 00 is reversed to 00000064, giving an
            // interval of 100. Input that is too short, or an interval too large for parseInt,
            // ends in the catch.
            RadarSensorUtil.reverse(time);
            configuration.setAdvertisingInterval(Integer.parseInt(RadarSensorUtil.bytesArrayToHexString(time), 16));
            // txPower keeps the raw signed byte, so 0xFC becomes -4.
            configuration.setTxPower(decryptData[8]);
            configuration.setAlwaysAdvertising(decryptData[9] & 0x01);
            LogUtil.d("QueryRadarFrameAdvertisingParametersConfiguration", "configuration=" + configuration.toString());
            radarAdvertisingParameters = configuration;
            parseSuccess = true;
        } catch (Exception exception) {
            radarAdvertisingParameters = null;
            parseSuccess = false;
        }
    }

    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.i("ConnManager","QueryRadarFrameAdvertisingParametersConfiguration，length" + value.length + ",value=" + Arrays.toString(value));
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
            parseRadarAdvertisingParameters(address, finalData);
        } else {
            // The result is taken and the fields are cleared, so the next query does not report it again.
            final boolean reportedSuccess = parseSuccess;
            final RadarMonitorAdvertisingParametersConfiguration reportedConfiguration = radarAdvertisingParameters;
            parseSuccess = false;
            radarAdvertisingParameters = null;
            post(new Runnable() {
                @Override
                public void run() {
                    OnQueryResultListener listener = ConnContext.queryRadarMonitorFrameAdvertisingParametersConfigurationListenerMap.get(address);
                    if (listener != null) {
                        // Called with the snapshot taken before the fields were cleared. The
                        // listener is then removed, so one query gets one answer, and with no
                        // listener registered the result is lost.
                        listener.OnQueryResult(reportedSuccess, reportedConfiguration);
                        ConnContext.queryRadarMonitorFrameAdvertisingParametersConfigurationListenerMap.remove(address);
                    }
                }
            });
        }
    }
}
