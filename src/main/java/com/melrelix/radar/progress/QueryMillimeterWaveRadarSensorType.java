/*
 * Collects a radar sensor's description, which can span several notifications, and reports it as a
 * MillimeterWaveRadarSensor. Type-0 frames build responseBuffer: a frame with the multi-packet bit
 * starts a new buffer and fixes expectedLength, and frames without it are appended until that
 * length would be exceeded. A frame of any other type parses the buffer as JSON, fills radarSensor
 * and parseSuccess, and posts them to the listener kept for the address in
 * queryRadarFirmwareTypeListenerMap, which is removed after use.
 */
package com.melrelix.radar.progress;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrelix.radar.bean.MillimeterWaveRadarSensor;
import com.melrelix.radar.bean.RadarPeopleCoordinateMonitorParametersConfiguration;
import com.melrelix.radar.bean.RadarPeopleFlowMonitorParametersConfiguration;
import com.melrelix.radar.frames.RadarFirmwareType;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.melrelix.radar.manager.ConnContext;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONObject;

public class QueryMillimeterWaveRadarSensorType extends NewProtocolNotifyProgress {
    private MillimeterWaveRadarSensor radarSensor = null;
    private boolean parseSuccess = false;
    /**
     * Holds the payload gathered so far. It is null before any sequence has started and after a
     * packet has been rejected.
     */
    private byte[] responseBuffer;
    private int bufferOffset = 0;
    /**
     * Payload length promised by the first packet's header, less the six leading payload bytes
     * that are not kept.
     */
    private int expectedLength = 0;

    private void parseRadarSensor(String address, byte[] decryptData) {
        LogUtil.d("decryptData", "data=" + Arrays.toString(decryptData));
        LogUtil.d("decryptData", "data hex=" + RadarSensorUtil.bytesToHexString(decryptData));
        if (decryptData == null || decryptData.length == 0) {
            radarSensor = null;
            parseSuccess = false;
            return;
        }
        try {
            MillimeterWaveRadarSensor millimeterWaveRadarSensor = new MillimeterWaveRadarSensor();
            byte[] contentLength = new byte[2];
            // Bytes 2..3 give the JSON length in little-endian order, and the JSON is the last
            // that many bytes of the buffer. For a 40-byte buffer with 20 00 here, the length is
            // 32 and the JSON spans bytes 8..39. A length larger than the buffer makes arraycopy
            // throw, and the catch turns that into a failure.
            System.arraycopy(decryptData, 2, contentLength, 0, 2);
            RadarSensorUtil.reverse(contentLength);
            int length = Integer.parseInt(RadarSensorUtil.bytesToHexString(contentLength), 16);
            byte[] jsonBytes = new byte[length];
            System.arraycopy(decryptData, decryptData.length - length, jsonBytes, 0, length);
            LogUtil.d("parseMillimeterWaveRadarSensor", "jsonByte=" + Arrays.toString(jsonBytes));
            LogUtil.d("parseMillimeterWaveRadarSensor", "jsonByte hex=" + RadarSensorUtil.bytesToHexString(jsonBytes));
            String jsonResult = new String(jsonBytes, "utf-8");
            LogUtil.d("parseMillimeterWaveRadarSensor", "jsonResult=" + jsonResult);
            JSONObject jsonObject = new JSONObject(jsonResult);
            LogUtil.d("jsonObject", "jsonObject=" + jsonObject.toString());
            Gson gson = new Gson();
            // PeopleCntSoftVerison is tested first, so JSON holding both keys is read as
            // people-flow data. With neither key, no type or configuration is set, yet
            // parseSuccess still becomes true.
            if (jsonObject.has("PeopleCntSoftVerison")) {
                millimeterWaveRadarSensor.setRadarFirmwareType(RadarFirmwareType.PEOPLE_FLOW_MONITORING_FRAME);
                Type type = new TypeToken<RadarPeopleFlowMonitorParametersConfiguration>() {
                }.getType();
                millimeterWaveRadarSensor.setRadarPeopleFlowMonitorParametersConfiguration((RadarPeopleFlowMonitorParametersConfiguration) gson.fromJson(jsonObject.toString(), type));
            } else if (jsonObject.has("SoftVerison")) {
                millimeterWaveRadarSensor.setRadarFirmwareType(RadarFirmwareType.PEOPLE_COORDINATE_INFOMATION_FRAME);
                Type type = new TypeToken<RadarPeopleCoordinateMonitorParametersConfiguration>() {
                }.getType();
                millimeterWaveRadarSensor.setRadarPeopleCoordinateMonitorParametersConfiguration((RadarPeopleCoordinateMonitorParametersConfiguration) gson.fromJson(jsonObject.toString(), type));
            }
            LogUtil.d("millimeterWaveRadarSensor", "millimeterWaveRadarSensor=" + millimeterWaveRadarSensor.toString());
            radarSensor = millimeterWaveRadarSensor;
            parseSuccess = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            radarSensor = null;
            parseSuccess = false;
        }
    }

    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.i("ConnManager","QueryMillimeterWaveRadarSensorType，length" + value.length + ",value=" + Arrays.toString(value));
        boolean isEncrypted = isEncrypted(value);
        int len = value.length - 8;
        byte[] data = new byte[len];
        System.arraycopy(value, 8, data, 0, len);
        if (isEncrypted) {
            CipherUtil.encrypt(data);
        }
        LogUtil.e("ConnManager","QueryMillimeterWaveRadarSensorType  解密数据："+Arrays.toString(data));
        if (getFrameType(value) == 0) {
            if (isMultiPacket(value)) {
                int totalLength;
                try {
                    // The header length counts the six leading payload bytes, which are dropped
                    // below. A length that parseInt cannot read becomes -1, so the check below
                    // rejects the sequence.
                    totalLength = getTotalLength(value) - 6;
                } catch (NumberFormatException e) {
                    totalLength = -1;
                }
                bufferOffset = 0;
                // Example: a 20-byte notification gives len 12 and six kept bytes. With a header
                // length of 30, totalLength is 24, which is at least 6, so the buffer starts with
                // six bytes and bufferOffset becomes 6.
                if (len < 6 || totalLength < len - 6) {
                    responseBuffer = null;
                    expectedLength = 0;
                    return;
                }
                expectedLength = totalLength;
                byte[] packageData = new byte[len - 6];
                System.arraycopy(data, 6, packageData, 0, len - 6);
                responseBuffer = new byte[packageData.length];
                System.arraycopy(packageData, 0, responseBuffer, bufferOffset, packageData.length);
                bufferOffset += packageData.length;
            } else {
                // Continuation packets add their whole payload after the 8-byte header. Continuing
                // the example, 18 bytes are still expected: an 18-byte packet fills the buffer
                // exactly, while a 19-byte packet discards the whole sequence.
                if (responseBuffer == null || data.length > expectedLength - bufferOffset) {
                    responseBuffer = null;
                    bufferOffset = 0;
                    return;
                }
                responseBuffer = Arrays.copyOf(responseBuffer, bufferOffset + data.length);
                System.arraycopy(data, 0, responseBuffer, bufferOffset, data.length);
                bufferOffset += data.length;
            }
        } else {
            parseRadarSensor(address, responseBuffer);
            post(new Runnable() {
                @Override
                public void run() {
                    // The task reads parseSuccess and radarSensor when it runs, not when it is
                    // posted.
                    OnQueryResultListener listener = ConnContext.queryRadarFirmwareTypeListenerMap.get(address);
                    if (listener != null) {
                        listener.OnQueryResult(parseSuccess, radarSensor);
                        ConnContext.queryRadarFirmwareTypeListenerMap.remove(address);
                    }
                }
            });
        }
    }
}
