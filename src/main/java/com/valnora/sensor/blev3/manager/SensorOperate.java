/*
 * Builds command payloads for a Bluetooth LE sensor and writes each one to the device identified
 * by a MAC string through BaseBleManager. Each command method fills a byte array with fixed bytes
 * and little fields at fixed offsets, then passes it to addRequestHeader. That method signs the
 * array, encrypts it, puts a 12-byte header in front and writes the frame to the service and
 * characteristic UUIDs in UUIDConfig. firmwareUpgrade first goes through sendData, which splits
 * the payload into 160-byte chunks that share the static temps buffer. createAlarmData,
 * createIndustrialAlarmData and createAuthData only return arrays; the first two feed the alarm
 * setters.
 */
package com.valnora.sensor.blev3.manager;

import android.text.TextUtils;
import android.util.Log;

import com.valnora.sensor.ble.config.UUIDConfig;
import com.valnora.sensor.ble.manager.BaseBleManager;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.utils.SensorEncryptUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.utils.ByteUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 设备操作
 */

public final class SensorOperate {
    private static final String TAG = "SensorOperate";

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private SensorOperate() {

    }

    /**
     * 添加一个请求头到mdu数据
     *
     * @param mac   设备的mac
     * @param mdu   mdu数据
     * @param index 类型
     */
    private static void addRequestHeader(String mac, byte[] mdu, int index) {
        // Sends a single-frame command: chunk index 0 of a total of 1. The value named index here
        // is passed on as the type field at header offsets 9-11. Most callers pass the payload
        // length, for example 13 for a 13-byte payload.
        addRequestHeader(mac, mdu, 0, 1, index);
    }

    private static void addRequestHeader(String mac, byte[] mdu, int index, int total, int type) {
        // Uses 0x18 as the first header byte for every frame sent by this class, since no caller
        // picks another data type.
        addRequestHeader(mac, mdu, index, total, type, (byte) 0x18);

    }

    private static void addRequestHeader(String mac, byte[] mdu, int index, int total, int type, byte dataType) {
        // Logged before the null check; Arrays.toString(null) yields "null", so an absent payload
        // is still logged and then silently not sent.
        LogUtil.i(TAG, "addRequestHeader send mdu data: index: " + index + "" + total + "" + Arrays.toString(mdu));
        if (mdu == null || mdu.length == 0) {
            return;
        }
        // The length is kept before encryption, and the copy into the frame below uses it.
        int mduLen = mdu.length;
        // The MIC is computed before the encrypt call, so it covers the payload bytes exactly as
        // the caller passed them. Moving this line after CipherUtil.encrypt would change what is
        // signed.
        byte[] mic = SensorEncryptUtil.performCMAC8(mdu);
        // Receives the caller's own array. With sendData that array is the shared temps buffer;
        // elsewhere it is a fresh array built by the command method.
        CipherUtil.encrypt(mdu);
        LogUtil.i("SensorSend", "addDfh encrypt: " + Arrays.toString(mdu));
        // 12字节头部 + 加密后的mdu
        byte[] headData = new byte[mdu.length + 12];
        // Header layout: byte 0 data type, 1-2 total chunks, 3-4 chunk index, 5 frame length, 6-7
        // first two MIC bytes, 8 left zero, 9-11 type, then the payload from byte 12.
        headData[0] = dataType;
        byte[] dfh = ByteUtil.toLengthByteArray(total, 2);
        System.arraycopy(dfh, 0, headData, 1, dfh.length);
        byte[] dfcm = ByteUtil.toLengthByteArray(index, 2);
        System.arraycopy(dfcm, 0, headData, 3, dfcm.length);
        // The cast keeps only the low eight bits of the length. A full firmware chunk gives 160 +
        // 12 = 172.
        headData[5] = (byte) headData.length;
        headData[6] = mic[0];
        headData[7] = mic[1];
        byte[] dcfg = ByteUtil.toLengthByteArray(type, 3);
        System.arraycopy(dcfg, 0, headData, 9, dcfg.length);
        System.arraycopy(mdu, 0, headData, 12, mduLen);
        Log.i("SensorSend", "send data: " + Arrays.toString(headData));
        // The frame is a new array, so later changes to mdu or temps do not alter a frame already
        // handed to the write call.
        BaseBleManager.getInstance().writeCharacteristic(mac, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, headData);
    }

    /**
     * 重启传感器
     *
     * @param mac
     */
    static void reset(String mac) {
        // reset and powerOff send the same seven bytes except the last one, 0x00 here and 0x01 in
        // powerOff. Type 7 equals the payload length.
        addRequestHeader(mac, new byte[]{0x0e, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00}, 7);
    }

    /**
     * 关机
     *
     * @param mac
     */
    static void powerOff(String mac) {
        addRequestHeader(mac, new byte[]{0x0e, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01}, 7);
    }

    /**
     * 发送密码
     *
     * @param mac
     * @param password
     */
    public static void sendPassword(String mac, String password) {
        // The password bytes follow these six bytes, so a 6-character password gives a 12-byte
        // payload and type 12. A null password throws a NullPointerException at password.length().
        byte[] mdu = new byte[]{0x01, 0x00, 0x08, 0x00, 0x00, 0x00};
        byte[] data = new byte[6 + password.length()];
        System.arraycopy(mdu, 0, data, 0, 6);
        System.arraycopy(password.getBytes(), 0, data, 6, password.length());
        addRequestHeader(mac, data, data.length);
    }

    /**
     * 读取设备信息
     *
     * @param mac
     */
    public static void readDeviceInfo(String mac) {
        addRequestHeader(mac, new byte[]{
                0x08, 0x00,
                0x07, 0x00, 0x00, 0x00,
                0x00, 0x00,
                0x01, 0x00, 0x00, 0x00,
                0x00}, 13);
    }


    /**
     * 设置温度单位
     *
     * @param mac
     * @param isFahrenheit
     */
    static void setTemperatureUnit(String mac, boolean isFahrenheit) {
        byte[] mdu;
        // The two arrays differ only in the last byte: 1 when isFahrenheit is true, 0 otherwise.
        if (isFahrenheit) {
            mdu = new byte[]{
                    0x2e, 0x00,
                    0x07, 0x00, 0x00, 0x00,
                    0x0c, 0x00,
                    0x01, 0x00, 0x00, 0x00,
                    0x01};
        } else {
            mdu = new byte[]{
                    0x2e, 0x00,
                    0x07, 0x00, 0x00, 0x00,
                    0x0c, 0x00,
                    0x01, 0x00, 0x00, 0x00,
                    0x00};
        }
        addRequestHeader(mac, mdu, mdu.length);
    }

    /**
     * 是否开启存储历史数据
     *
     * @param mac
     * @param isSave
     */
    static void switchHistoryDataStore(String mac, boolean isSave) {
        // The last byte is 1 to enable storage and 0 to disable it. Type 13 matches the 13-byte
        // payload.
        addRequestHeader(mac, new byte[]{
                0x2e, 0x00,
                0x07, 0x00, 0x00, 0x00,
                0x0d, 0x00,
                0x01, 0x00, 0x00, 0x00,
                (byte) (isSave ? 0x01 : 0x00)}, 13);
    }

    /**
     * 开始固件升级
     *
     * @param mac
     */
    static void firmwareUpgrade(String mac, byte[] currentVersion) {
        LogUtil.e("firmwareUpgrade", Thread.currentThread().getName() + " " + mac + " length: " + currentVersion.length);
        // Layout: two command bytes, a 4-byte length at offsets 2-5, two zero bytes at 6-7, then
        // the version bytes from offset 8. The length field, version length + 2, equals the byte
        // count from offset 6 to the end.
        byte[] mdu = new byte[2 + 4 + currentVersion.length + 2];
        mdu[0] = 0x03;
        mdu[1] = 0x00;
        byte[] length = ByteUtil.toLengthByteArray(currentVersion.length + 2, 4);
        System.arraycopy(length, 0, mdu, 2, length.length);
        System.arraycopy(currentVersion, 0, mdu, 8, currentVersion.length);
        // Ceiling division for the chunk count. A 300-byte version gives a 308-byte payload; 308 %
        // 160 = 148, so len = 308 / 160 + 1 = 2 chunks.
        int remainder = mdu.length % 160;
        int len;
        if (remainder == 0) {
            len = mdu.length / 160;
        } else {
            len = mdu.length / 160 + 1;
        }
        // The payload length is passed as the type, so every chunk carries the full length (308 in
        // the example), not its own size.
        sendData(160, mac, mdu, 0, len, mdu.length);
    }

    /**
     * 数据量过长时，分包发送mdu
     */
    private static void sendData(int maxlen, String mac, byte[] mdu, int index, int total, int type) {
        // Recursive split. Each call sends the first maxlen bytes as chunk index and recurses on
        // the rest with index + 1. The last piece of up to maxlen bytes is sent as is. For 308
        // bytes: index 0 carries 160 bytes, index 1 carries 148, and both say total 2.
        if (mdu.length > maxlen) {
            // The buffer is reallocated only when its size differs from maxlen. Each chunk is
            // copied in only after the previous chunk's frame has been built, which is why reuse
            // works within one call.
            if (temps == null || temps.length != maxlen) {
                temps = new byte[maxlen];
            }
            byte[] newData = new byte[mdu.length - maxlen];
            System.arraycopy(mdu, 0, temps, 0, temps.length);
            System.arraycopy(mdu, temps.length, newData, 0, newData.length);
            // temps is passed to encryption inside addRequestHeader, so its contents after this
            // call are not the plain chunk. The next chunk overwrites it in full, so this causes
            // no harm.
            addRequestHeader(mac, temps, index, total, type);
            sendData(maxlen, mac, newData, index + 1, total, type);
        } else {
            addRequestHeader(mac, mdu, index, total, type);
        }
    }

    /**
     * Static chunk buffer shared by every sendData call in the process; it is created lazily and
     * sized to the last maxlen used.
     */
    private static byte[] temps;

    /**
     * 广播及传感器检测周期间隔
     *
     * @param mac
     * @param interval
     */
    static void setDataCollectionInterval(String mac, int interval) {
        // The interval goes into four bytes at offsets 12-15, in whatever byte order
        // ByteUtil.toLengthByteArray produces.
        byte[] collentionArrayBytes = ByteUtil.toLengthByteArray(interval, 4);
        byte[] data = new byte[]{
                0x2e, 0x00,
                0x0a, 0x00, 0x00, 0x00,
                0x10, 0x00,
                0x04, 0x00, 0x00, 0x00,
                collentionArrayBytes[0], collentionArrayBytes[1], collentionArrayBytes[2], collentionArrayBytes[3]};
        LogUtil.e("setDataCollectionInterval", "data=" + Arrays.toString(data));
        addRequestHeader(mac, data, 16);
    }

    /**
     * 循环广播间隔/次数
     *
     * @param mac
     * @param interval
     */
    static void setBroadcastInterval(String mac, int interval) {
        // Only two bytes of the interval are used; they are copied to offsets 12-13 of the 14-byte
        // payload.
        byte[] intervalArrayBytes = ByteUtil.toLengthByteArray(interval, 2);
        byte[] data = new byte[]{
                0x2e, 0x00,
                0x08, 0x00,
                0x00, 0x00, 0x0a, 0x00,
                0x02, 0x00, 0x00, 0x00,
                0x00, 0x00};
        System.arraycopy(intervalArrayBytes, 0, data, 12, 2);
        addRequestHeader(mac, data, data.length);
    }

    /**
     * 多段占空比广播（拆分广播间隔+广播间隔）
     *
     * @param mac
     * @param interval
     */
    static void setMultiBroadcastInterval(String mac, int interval, int interval1) {
        // The first interval fills offsets 12-13 and the second fills offsets 14-15 of the 16-byte
        // payload.
        byte[] intervalArrayBytes = ByteUtil.toLengthByteArray(interval, 2);
        byte[] intervalArrayBytes1 = ByteUtil.toLengthByteArray(interval1, 2);
        byte[] data = new byte[]{
                0x2e, 0x00,
                0x0a, 0x00, 0x00, 0x00,
                0x11, 0x00,
                0x04, 0x00, 0x00, 0x00,
                intervalArrayBytes[0], intervalArrayBytes[1], intervalArrayBytes1[0], intervalArrayBytes1[1]};
        LogUtil.e("setMultiBroadcastInterval", "data=" + Arrays.toString(data));
        addRequestHeader(mac, data, 16);
    }

    /**
     * 延迟录入时间
     *
     * @param mac
     * @param interval
     */
    static void setDelayedRecordingTime(String mac, int interval) {
        // Same 14-byte layout as setBroadcastInterval except byte 6 (0x0b instead of 0x0a); the
        // value goes to offsets 12-13.
        byte[] intervalArrayBytes = ByteUtil.toLengthByteArray(interval, 2);
        byte[] data = new byte[]{
                0x2e, 0x00,
                0x08, 0x00,
                0x00, 0x00, 0x0b, 0x00,
                0x02, 0x00, 0x00, 0x00,
                0x00, 0x00};
        System.arraycopy(intervalArrayBytes, 0, data, 12, 2);
        addRequestHeader(mac, data, data.length);
    }

    /**
     * 设置名字
     *
     * @param mac
     */
    static void setSensorName(String mac, String name) {
        // The limit counts characters, not encoded bytes. A null or empty name is rejected with
        // the same message as an overlong one.
        if (TextUtils.isEmpty(name) || name.length() > 8) {
            throw new IllegalArgumentException("The device name to be written exceeds the maximum length of 8");
        }
        byte[] mdu = new byte[]{
                0x2e, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x0f, 0x00,
                0x00, 0x00, 0x00, 0x00};
        // Encoded with the platform default charset, so the byte count can exceed the character
        // count for non-ASCII names.
        byte[] nameBytes = name.getBytes(Charset.defaultCharset());
        byte[] data = new byte[nameBytes.length + 12];
        System.arraycopy(mdu, 0, data, 0, 12);
        // For "Lab1" (4 bytes) the payload is 16 bytes: offsets 2-5 get 10 (bytes from offset 6 to
        // the end), offsets 8-11 get 4 (the name length), and the name starts at offset 12.
        System.arraycopy(ByteUtil.toLengthByteArray(nameBytes.length + 6, 4), 0, data, 2, 4);
        System.arraycopy(ByteUtil.toLengthByteArray(nameBytes.length, 4), 0, data, 8, 4);
        System.arraycopy(nameBytes, 0, data, 12, nameBytes.length);
        addRequestHeader(mac, data, data.length);
    }


    /**
     * 设置发射功率
     *
     * @param mac
     * @param power
     */
    static void setBroadcastPower(String mac, byte power) {
        // The power value is sent as the raw last byte, without conversion.
        byte[] mdu = new byte[]{
                0x2e, 0x00,
                0x07, 0x00, 0x00, 0x00,
                0x0e, 0x00,
                0x01, 0x00, 0x00, 0x00,
                power};
        addRequestHeader(mac, mdu, 13);
    }

    /**
     * 设置警告值
     *
     * @param mac
     * @param isTemperatureUpEnable
     * @param isTemperatureDownEnable
     * @param minTemperature
     * @param maxTemperature
     * @param temperatureDelay
     * @param hintTemperatureDelay
     */
    static void setHtAlarmValue(String mac, boolean isTemperatureUpEnable, boolean isTemperatureDownEnable, float minTemperature, float maxTemperature, int temperatureDelay, int hintTemperatureDelay) {
        // Builds the 22-byte alarm payload and sends it as a single frame; the type is its length,
        // 22.
        byte[] offerEnable = createAlarmData(isTemperatureUpEnable, isTemperatureDownEnable, minTemperature, maxTemperature, temperatureDelay, hintTemperatureDelay);
        LogUtil.d("SensorOperate", "setHtAlarmValue " + mac + " " + Arrays.toString(offerEnable));
        addRequestHeader(mac, offerEnable, offerEnable.length);
    }

    /**
     * 设置工业传感器警告值
     *
     * @param mac
     * @param isTemperatureUpEnable
     * @param isTemperatureDownEnable
     * @param isTemperatureForeignEnable
     * @param minTemperature
     * @param maxTemperature
     * @param minForein
     * @param maxForein
     * @param temperatureDelay
     * @param hintTemperatureDelay
     */
    static void setIndustrialHtAlarmValue(String mac, boolean isTemperatureUpEnable, boolean isTemperatureDownEnable, boolean isTemperatureForeignEnable, float minTemperature, float maxTemperature, float minForein, float maxForein, int temperatureDelay, int hintTemperatureDelay) {
        // Same as setHtAlarmValue but uses the 26-byte industrial layout, so the type is 26.
        byte[] offerEnable = createIndustrialAlarmData(isTemperatureUpEnable, isTemperatureDownEnable, isTemperatureForeignEnable, minTemperature, maxTemperature, minForein, maxForein, temperatureDelay, hintTemperatureDelay);
        LogUtil.d("SensorOperate", "setIndustrialHtAlarmValue " + mac + " " + isTemperatureUpEnable + "-" + isTemperatureDownEnable + "-" + isTemperatureForeignEnable + "-" + Arrays.toString(offerEnable));
        addRequestHeader(mac, offerEnable, offerEnable.length);
    }


    /**
     * 警告值
     *
     * @param isTemperatureUpEnable
     * @param isTemperatureDownEnable
     * @param minTemperature
     * @param maxTemperature
     * @param temperatureDelay
     * @param hintTemperatureDelay
     * @return
     */
    static byte[] createAlarmData(boolean isTemperatureUpEnable, boolean isTemperatureDownEnable, float minTemperature, float maxTemperature, int temperatureDelay, int hintTemperatureDelay) {
        // Offsets 12 and 13 hold flags (only 13 is written), then four 2-byte fields follow at 14,
        // 16, 18 and 20.
        byte[] offerEnable = {
                0x2e, 0x00,
                0x10, 0x00, 0x00, 0x00,
                0x12, 0x00,
                0x0a, 0x00, 0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // Thresholds are scaled by 100 and rounded, so 25.5 becomes 2550 and -3.25 becomes -325.
        // Delays are whole numbers scaled by 100, so 3 becomes 300.
        int minT = Math.round(minTemperature * 100);
        int maxT = Math.round(maxTemperature * 100);
        int temperatureDelays = temperatureDelay * 100;
        int hintTemperatureDelays = hintTemperatureDelay * 100;
        // Flag bits: 0x80 for the upper alarm and 0x40 for the lower. Both enabled gives 0xC0;
        // neither gives 0.
        byte data = (byte) ((isTemperatureUpEnable ? 0x80 : 0x00) | (isTemperatureDownEnable ? 0x40 : 0x00));
        offerEnable[13] = data;
        //写入最小值
        byte[] minTBytes = ByteUtil.toLengthByteArray(minT, 2);
        System.arraycopy(minTBytes, 0, offerEnable, 14, 2);
        //写入最大值
        byte[] maxTBytes = ByteUtil.toLengthByteArray(maxT, 2);
        System.arraycopy(maxTBytes, 0, offerEnable, 16, 2);
        //写入持续时间 最小扰动时间：
        byte[] temperatureDelayBytes = ByteUtil.toLengthByteArray(temperatureDelays, 2);
        System.arraycopy(temperatureDelayBytes, 0, offerEnable, 18, 2);
        //写入持续时间 最大扰动时间：
        byte[] hintTemperatureDelayBytes = ByteUtil.toLengthByteArray(hintTemperatureDelays, 2);
        System.arraycopy(hintTemperatureDelayBytes, 0, offerEnable, 20, 2);
        return offerEnable;
    }

    /**
     * 工业传感器 警告值
     *
     * @param isTemperatureUpEnable
     * @param isTemperatureDownEnable
     * @param isTemperatureForeignEnable
     * @param minTemperature
     * @param maxTemperature
     * @param minForein
     * @param maxForein
     * @param temperatureDelay
     * @param hintTemperatureDelay
     * @return
     */
    static byte[] createIndustrialAlarmData(boolean isTemperatureUpEnable, boolean isTemperatureDownEnable, boolean isTemperatureForeignEnable, float minTemperature, float maxTemperature, float minForein, float maxForein, int temperatureDelay, int hintTemperatureDelay) {
        // Like createAlarmData but with two more 2-byte fields, which moves the delay fields from
        // offsets 18 and 20 to 22 and 24.
        byte[] offerEnable = {
                0x2e, 0x00,
                0x14, 0x00, 0x00, 0x00,
                0x13, 0x00,
                0x0e, 0x00, 0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        int minT = Math.round(minTemperature * 100);
        int maxT = Math.round(maxTemperature * 100);
        int minLightVs = Math.round(minForein * 100);
        int maxLightVs = Math.round(maxForein * 100);
        int temperatureDelays = temperatureDelay * 100;
        int hintTemperatureDelays = hintTemperatureDelay * 100;
        //写入报警开启使用
        byte data = (byte) ((isTemperatureUpEnable ? 0x80 : 0x00) | (isTemperatureDownEnable ? 0x40 : 0x00) | (isTemperatureForeignEnable ? 0x20 : 0x00));
        offerEnable[13] = data;
        //写入最小值
        byte[] minTBytes = ByteUtil.toLengthByteArray(minT, 2);
        System.arraycopy(minTBytes, 0, offerEnable, 14, 2);
        //写入最大值
        byte[] maxTBytes = ByteUtil.toLengthByteArray(maxT, 2);
        System.arraycopy(maxTBytes, 0, offerEnable, 16, 2);
        //写入minForein
        byte[] minLightVBytes = ByteUtil.toLengthByteArray(minLightVs, 2);
        System.arraycopy(minLightVBytes, 0, offerEnable, 18, 2);
        //写入maxForein
        byte[] maxLightVBytes = ByteUtil.toLengthByteArray(maxLightVs, 2);
        System.arraycopy(maxLightVBytes, 0, offerEnable, 20, 2);
        //写入持续时间 最小扰动时间：
        byte[] temperatureDelayBytes = ByteUtil.toLengthByteArray(temperatureDelays, 2);
        System.arraycopy(temperatureDelayBytes, 0, offerEnable, 22, 2);
        //写入持续时间 最大扰动时间：
        byte[] hintTemperatureDelayBytes = ByteUtil.toLengthByteArray(hintTemperatureDelays, 2);
        System.arraycopy(hintTemperatureDelayBytes, 0, offerEnable, 24, 2);
        return offerEnable;
    }

    /**
     * 生成认证数据
     *
     * @param json_key
     * @return
     */
    public static byte[] createAuthData(byte[] json_key) {
        Log.e("SensorSend sensor 原始数据:", Arrays.toString(json_key));
        // Result: the first 8 input bytes followed by 8 bytes of the CMAC taken over the whole
        // input. An input shorter than 8 bytes makes the first arraycopy throw.
        byte[] data = new byte[16];
        byte[] key = SensorEncryptUtil.performCMAC8(json_key);
        Log.e("SensorSend sensor 加签数据:", Arrays.toString(key));
        System.arraycopy(json_key, 0, data, 0, 8);
        System.arraycopy(key, 0, data, 8, 8);
        Log.e("SensorSend sensor 合并数据:", Arrays.toString(data));
        // Applied to the combined 16-byte array, which is then returned as it stands after this
        // call.
        RadarSensorUtil.moveChar(data);
        Log.e("SensorSend sensor 混淆数据:", Arrays.toString(data));
        return data;
    }

    /**
     * 读取历史数据
     */
    static void readHtHistoryData(String mac, long endTime) {
        byte[] mdu = new byte[]{
                0x0c, 0x00,
                0x0e, 0x00, 0x00, 0x00,
                0x00, 0x00,
                0x08, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};
        // Requires exactly 8 hex digits, so endTime must lie between 0x10000000 and 0xFFFFFFFF.
        // Smaller values have fewer digits, and negative values give 16 digits; both throw.
        String hexString = Long.toHexString(endTime);
        if (hexString.length() != 8) {
            throw new IllegalArgumentException("endTime time format error!");
        }
        byte[] time = new byte[4];
        // Reverses byte order: "12345678" gives time = {0x78, 0x56, 0x34, 0x12}, the least
        // significant byte first.
        for (int i = 0; i < hexString.length(); i = i + 2) {
            String s = hexString.substring(i, i + 2);
            byte b = (byte) Integer.parseInt(s, 16);
            LogUtil.e(i + " " + s + " " + b);
            time[3 - i / 2] = b;
        }
        // The timestamp fills offsets 16-19; offsets 12-15 stay zero. Type 20 equals the payload
        // length.
        System.arraycopy(time, 0, mdu, 16, time.length);
        addRequestHeader(mac, mdu, 20);
    }

}
