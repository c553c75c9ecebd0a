/*
 * Handles the device's reply to a query of advertising parameters for one frame. For each
 * notification, the payload after the 8-byte header is decrypted in place when the frame is
 * flagged, and the status from parseStatus decides the path. A zero status strips 6 more bytes and
 * decodes the parameters into the configuration and success fields. A non-zero status hands
 * whatever those fields hold to the listener registered for the MAC in ConnContext, on a posted
 * runnable, and then clears them. The fields therefore carry state between notifications, so a
 * parse frame has to arrive before the frame that reports it.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

public class QueryIndustryHTFrameAdvertisingParametersConfiguration extends NewProtocolNotifyProgress {
    /**
     * Holds the result of the most recent zero-status parse until a non-zero status frame reports
     * it. It is null after a failed parse and after reporting.
     */
    private IndustryHtParametersConfiguration configuration = null;
    /**
     * True only after a type-1 frame decoded without an exception. It is reset together with
     * configuration on every failed parse and on reporting.
     */
    private boolean success = false;

    @Override
    protected void dataChange(String mac, byte[] value) {
        LogUtil.i("ConnManager", "queryIndustryHTFrameAdvertisingParametersConfiguration，length" + value.length + ",value=" + Arrays.toString(value));
        boolean frameIsEncrypted = isEncrypted(value);
        // A frame of 8 bytes or fewer gives an empty payload, which later yields an empty dst and
        // a failed parse.
        byte[] responseData = value.length > 8 ? Arrays.copyOfRange(value, 8, value.length) : new byte[0];
        // decryptData is the same array as responseData, so it holds the decrypted bytes once the
        // in-place call below has run.
        byte[] decryptData = responseData;
        if (frameIsEncrypted) {
            // 原地解密
            CipherUtil.encrypt(responseData);
        }
        LogUtil.d("decryptData", "decryptData=" + Arrays.toString(decryptData));
        LogUtil.d("decryptData", "decryptData hex=" + RadarSensorUtil.bytesToHexString(decryptData));
        // The status is read from the raw frame, header included, not from the decrypted payload.
        int parseResult = parseStatus(value);
        if (parseResult == 0) {
            // dst starts 14 bytes into the raw frame: 8 bytes of header plus 6 bytes at the front
            // of the payload.
            byte[] dst = decryptData.length > 6 ? Arrays.copyOfRange(decryptData, 6, decryptData.length) : new byte[0];
            parseAdvertisingParameters(mac, dst);
        } else {
            // 读取失败
            OnQueryResultListener listener = ConnContext.queryIndustryHTFrameAdvertisingParametersConfigurationListenerMap.get(mac);
            if (listener == null) return;
            // The result is taken and the fields are cleared, so the next query does not report it again.
            final boolean reportedSuccess = success;
            final IndustryHtParametersConfiguration reportedConfiguration = configuration;
            success = false;
            configuration = null;
            // The values are captured before the fields are cleared, so the runnable reports this
            // frame's result even if another notification is handled first. The map entry is
            // removed only after the callback.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnQueryResult(reportedSuccess, reportedConfiguration);
                    ConnContext.queryIndustryHTFrameAdvertisingParametersConfigurationListenerMap.remove(mac);
                }
            });
        }
    }

    private void parseAdvertisingParameters(String mac, byte[] data) {
        LogUtil.d("decryptData", "data=" + Arrays.toString(data));
        LogUtil.d("decryptData", "data hex=" + RadarSensorUtil.bytesToHexString(data));
        if (data != null && data.length > 1) {
            // The bit string of byte 1 is cut after its fifth character, and the remaining bits,
            // read as binary, give the frame type. Only type 1 is decoded.
            int frameType = Integer.parseInt(RadarSensorUtil.byteToBit(data[1]).substring(5), 2);
            if (frameType == 1) {
                try {
                    IndustryHtParametersConfiguration configuration = new IndustryHtParametersConfiguration();
                    //解析广播时间间隔
                    byte[] advertisingIntervalBytes = new byte[4];
                    // Bytes 4 to 7 hold the interval, least significant byte first. Reversing and
                    // reading as hex gives, for example, E8 03 00 00 -> 000003E8 -> 1000. A top
                    // byte of 0x80 or more overflows Integer.parseInt, which throws and lands in
                    // the catch.
                    System.arraycopy(data, 4, advertisingIntervalBytes, 0, 4);
                    RadarSensorUtil.reverse(advertisingIntervalBytes);
                    int advertisingInterval = Integer.parseInt(RadarSensorUtil.bytesArrayToHexString(advertisingIntervalBytes), 16);
                    configuration.setAdvertisingInterval(advertisingInterval);
                    //解析广播功率
                    byte txPower = data[8];
                    configuration.setTxPower(txPower);
                    //解析是否常广播
                    int alwaysAdv = data[9] & 0x01;
                    configuration.setAlwaysAdvertising(alwaysAdv);
                    //解析广播内容长度
                    int advertisingContentLength = data[10];
                    // Byte 10 is signed, so a value above 127 reads as negative and is rejected,
                    // as is any length that runs past the end of data. The catch turns either case
                    // into a failed result.
                    if (advertisingContentLength < 0 || data.length - 11 < advertisingContentLength) {
                        throw new IllegalArgumentException("advertising content length out of range: " + advertisingContentLength);
                    }
                    byte[] advertisingContentBytes = new byte[advertisingContentLength];
                    System.arraycopy(data, 11, advertisingContentBytes, 0, advertisingContentLength);
                    // The bytes are decoded with the platform default charset.
                    configuration.setAdvertisingContent(new String(advertisingContentBytes));
                    LogUtil.d("IndustryHtParametersConfiguration", "configuration=" + configuration.toString());
                    this.configuration = configuration;
                    this.success = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    this.configuration = null;
                    this.success = false;
                }
            } else {
                // Frame types other than 1 count as failures, as does data shorter than two bytes
                // below.
                this.configuration = null;
                this.success = false;
            }
        } else {
            this.configuration = null;
            this.success = false;
        }
    }
}
