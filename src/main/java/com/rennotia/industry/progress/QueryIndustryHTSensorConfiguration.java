/*
 * Handles the reply to a sensor configuration query with the same two steps as the advertising
 * query. The payload past the 8-byte header is decrypted in place when flagged. A zero status
 * decodes the body, after 6 more bytes, into the configuration and success fields. A non-zero
 * status posts whatever those fields hold to the listener registered in ConnContext for the MAC,
 * then clears them. The body gives a sampling interval and, only when there are exactly two
 * measurement ranges, high and low temperature and humidity alarm values, with flags saying which
 * alarms are on.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryIndustryHTSensorConfiguration extends NewProtocolNotifyProgress {
    /**
     * Holds the last decoded configuration between the zero-status frame and the non-zero status
     * frame that reports it. It is null after any failed parse.
     */
    private IndustryHtSensorConfiguration configuration = null;
    private boolean success = false;

    @Override
    protected void dataChange(String mac, byte[] value) {
        LogUtil.i("ConnManager", "queryIndustryHTFrameAdvertisingParametersConfiguration，length" + value.length + ",value=" + Arrays.toString(value));
        boolean frameIsEncrypted = isEncrypted(value);
        byte[] responseData = value.length > 8 ? Arrays.copyOfRange(value, 8, value.length) : new byte[0];
        // This is the same array as responseData, so it sees the in-place decryption below.
        byte[] decryptData = responseData;
        if (frameIsEncrypted) {
            // 原地解密
            CipherUtil.encrypt(responseData);
        }
        // The status comes from the raw frame, not from the decrypted payload.
        int parseResult = parseStatus(value);
        if (parseResult == 0) {
            // The body starts 14 bytes into the raw frame: 8 bytes of header plus 6 bytes of
            // payload.
            byte[] dst = decryptData.length > 6 ? Arrays.copyOfRange(decryptData, 6, decryptData.length) : new byte[0];
            parseSensorConfiguration(mac, dst);
        } else {
            // 读取失败
            OnQueryResultListener listener = ConnContext.queryIndustryHTSensorConfigurationListenerMap.get(mac);
            if (listener == null) return;
            // The result is taken and the fields are cleared, so the next query does not report it again.
            final boolean reportedSuccess = success;
            final IndustryHtSensorConfiguration reportedConfiguration = configuration;
            success = false;
            configuration = null;
            // Listener and values are captured first, so clearing the fields does not change what
            // this callback reports. The map entry is removed after the callback runs.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnQueryResult(reportedSuccess, reportedConfiguration);
                    ConnContext.queryIndustryHTSensorConfigurationListenerMap.remove(mac);
                }
            });
        }
    }

    private void parseSensorConfiguration(String mac, byte[] data) {
        LogUtil.e("parseAdvertisingParametersConfiguration", "data=" + Arrays.toString(data));
        LogUtil.e("parseAdvertisingParametersConfiguration", "data hex=" + RadarSensorUtil.bytesToHexString(data));
        if (data != null && data.length > 1) {
            // Characters 4 and 5 of the bit string of byte 1 give the range count, from 0 to 3.
            // Any count other than 2 fails the parse.
            int numberOfMeasurementRanges = Integer.parseInt(RadarSensorUtil.byteToBit(data[1]).substring(4, 6), 2);
            if (numberOfMeasurementRanges != 2) { //只解析两个量程的配置
                this.configuration = null;
                this.success = false;
            } else {
                try {
                    IndustryHtSensorConfiguration configuration = new IndustryHtSensorConfiguration();
                    //解析数采间隔
                    byte[] samplingIntervalBytes = new byte[4];
                    // Bytes 2 to 5, least significant first, give the sampling interval, for
                    // example 3C 00 00 00 -> 0000003C -> 60. A top byte of 0x80 or more throws and
                    // fails the parse.
                    System.arraycopy(data, 2, samplingIntervalBytes, 0, 4);
                    RadarSensorUtil.reverse(samplingIntervalBytes);
                    int samplingInterval = Integer.parseInt(RadarSensorUtil.bytesArrayToHexString(samplingIntervalBytes), 16);
                    configuration.setSamplingInterval(samplingInterval);
                    //解析传感器设置项
                    byte[] rangeConfigBytes = new byte[numberOfMeasurementRanges * 8];
                    System.arraycopy(data, 6, rangeConfigBytes, 0, rangeConfigBytes.length);
                    List<HTSensorSettingData> htSettingDataList = new ArrayList<>();
                    for (int i = 0; i < numberOfMeasurementRanges; i++) {
                        HTSensorSettingData htSensorSettingData = new HTSensorSettingData();
                        byte[] rangeCalibration = new byte[8];
                        // Each range holds high temperature, low temperature, high humidity and
                        // low humidity, two bytes each in that order.
                        System.arraycopy(rangeConfigBytes, i * 8, rangeCalibration, 0, rangeCalibration.length);
                        boolean openAlarmHumidity;
                        boolean openAlarmTemperature;
                        //解析高温报警值
                        byte[] hTempOld = new byte[2];
                        System.arraycopy(rangeCalibration, 0, hTempOld, 0, hTempOld.length);
                        String hTempOldHexString = RadarSensorUtil.bytesArrayToHexString(hTempOld);
                        // High temperature goes through RadarSensorUtil.bytesToFloat, unlike the
                        // three values below.
                        htSensorSettingData.setHighTemperature(RadarSensorUtil.bytesToFloat(hTempOld));
                        //解析低温报警值
                        byte[] lTempOld = new byte[2];
                        System.arraycopy(rangeCalibration, 2, lTempOld, 0, lTempOld.length);
                        String lTempOldHexString = RadarSensorUtil.bytesArrayToHexString(lTempOld);
                        // The first byte is a signed whole part and the second an unsigned
                        // fraction in 256ths, rounded to two places before adding. For example, 19
                        // 80 gives 25 + 0.5 = 25.5, and FB 80 gives -5 + 0.5 = -4.5.
                        float lTemp = (float) (lTempOld[1] & 0xff) / 256;
                        lTemp = NumberUtil.setScale(lTemp, 2);
                        lTemp = lTempOld[0] + lTemp;
                        htSensorSettingData.setLowTemperature(lTemp);
                        //解析高湿报警值
                        byte[] hHumidityOld = new byte[2];
                        System.arraycopy(rangeCalibration, 4, hHumidityOld, 0, hHumidityOld.length);
                        String hHumidityHexString = RadarSensorUtil.bytesArrayToHexString(hHumidityOld);
                        float hHumidity = (float) (hHumidityOld[1] & 0xff) / 256;
                        hHumidity = NumberUtil.setScale(hHumidity, 2);
                        hHumidity = hHumidityOld[0] + hHumidity;
                        htSensorSettingData.setHighHumidity(hHumidity);
                        //解析低湿报警值
                        byte[] lHumidityOld = new byte[2];
                        System.arraycopy(rangeCalibration, 6, lHumidityOld, 0, lHumidityOld.length);
                        String lHumidityHexString = RadarSensorUtil.bytesArrayToHexString(lHumidityOld);
                        float lHumidity = (float) (lHumidityOld[1] & 0xff) / 256;
                        lHumidity = NumberUtil.setScale(lHumidity, 2);
                        lHumidity = lHumidityOld[0] + lHumidity;
                        htSensorSettingData.setLowHumidity(lHumidity);
                        //湿度报警值都为8000或不是第一个量程时，不启用湿度报警
                        if (hHumidityHexString.equals("8000") && lHumidityHexString.equals("8000")) {
                            openAlarmHumidity = false;
                        } else if (i == 0) {
                            openAlarmHumidity = true;
                        } else {
                            openAlarmHumidity = false;
                        }
                        htSensorSettingData.setOpenAlarmHumidity(openAlarmHumidity);
                        //温度报警值都为8000时，不启用温度报警
                        if (hTempOldHexString.equals("8000") && lTempOldHexString.equals("8000")) {
                            openAlarmTemperature = false;
                        } else {
                            openAlarmTemperature = true;
                        }
                        htSensorSettingData.setOpenAlarmTemperature(openAlarmTemperature);
                        htSettingDataList.add(htSensorSettingData);
                    }
                    configuration.setSamplingInterval(samplingInterval);
                    // A zero interval marks sampling as off, and any other value marks it as on.
                    if (samplingInterval == 0) {
                        configuration.setOpenSamplingInterval(false);
                    } else {
                        configuration.setOpenSamplingInterval(true);
                    }
                    configuration.setHtSettingData(htSettingDataList);
                    LogUtil.d("IndustryHtSensorConfiguration", "configuration=" + configuration.toString());
                    this.configuration = configuration;
                    this.success = true;
                } catch (Exception exception) {
                    // Any exception, such as short data or an overflowing interval, leaves no
                    // configuration and a failed result.
                    this.configuration = null;
                    this.success = false;
                }
            }
        } else {
            this.configuration = null;
            this.success = false;
        }
    }
}
