package com.rennotia.industry.manager;

import android.util.Log;

import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.utils.ByteUtil;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorEncryptUtil;
import com.rennotia.industry.utils.IndustrySensorExecutors;
import com.valnora.sensor.ble.config.UUIDConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the industrial sensor commands and writes them in the new-protocol framing: an 8-byte
 * header (packet type, CMAC, little-endian length) before the encrypted payload, in chunks of at
 * most 160 bytes.
 * <p>
 * Every request is one message: domain (1 byte), 0x00, data length (4 bytes, little-endian), data.
 * The requests, by domain:
 * <ul>
 * <li>0x24 flash data. Advertising parameters: 2, frame (0 device info, 1 HT), 2 reserved bytes,
 * interval in ms (4 bytes LE), tx power, always-advertising flag (0), and for the HT frame the name
 * length and the name. Sensor configuration: 3, the number of measurement ranges in bits 3-2 (2),
 * the sampling interval in s (4 bytes LE), then per range high temperature, low temperature, high
 * humidity and low humidity, 2 bytes each (whole part, then the fraction times 256; -128, i.e.
 * 0x8000, for an alarm that is off). These are the layouts the Query* progress classes read back.
 * A query is the same request cut after its first two data bytes (2, frame / 3, 0x08): the sensor
 * answers with what it holds.</li>
 * <li>0x2e setting, as com.valnora.sensor.blev3.manager.SensorOperate writes it: item (2 bytes),
 * value length (4 bytes LE), value. Temperature unit: item 0x0c, 1 byte, 0 for Celsius and 1 for
 * Fahrenheit. The unit query is that request cut after the item (data 0x0c, 0x00); the answer
 * (GetTemperatureUnitProgress) lists its values as bytes whose low 7 bits are the id (2: the
 * temperature unit) and whose bit 7 is the unit.</li>
 * <li>0x0c history, as blev3 SensorOperate.readHtHistoryData writes it (item 0x0000, value length,
 * value), the value being the start, end and current time in seconds, 4 bytes LE each. The answer
 * (ReadHtHistoryDataProgress) is 2 bytes, the MAC reversed, then 8-byte records.</li>
 * <li>0x0e: 0x00 restart (reset), 0x01 power off, as blev3 SensorOperate and RadarSensorOperate.</li>
 * <li>0x03 firmware: the update flag, the module id, then the image.</li>
 * </ul>
 */
public final class IndustrySensorOperate {

    private IndustrySensorOperate() {

    }

    /**
     * set device info frame advertising parameters configuration
     *
     * @param intervals
     *     The advertising interval
     * @param txPower
     *     the transmit power
     */
    public static void setDeviceInfoFrameAdvertisingParametersConfiguration(String address, int intervals, int txPower) {
        // set 0
        byte[] dataByte = new byte[1 + 1 + 2 + 4 + 3];
        dataByte[0] = 2;
        dataByte[1] = 0;
        byte[] refMacArr = RadarSensorUtil.hexStringToBytes("");
        RadarSensorUtil.reverse(refMacArr);
        System.arraycopy(refMacArr, 0, dataByte, 2, refMacArr.length);
        byte[] intervalsArr = RadarSensorUtil.toLengthByteArray(intervals, 4);
        RadarSensorUtil.reverse(intervalsArr);
        System.arraycopy(intervalsArr, 0, dataByte, 4, intervalsArr.length);
        dataByte[dataByte.length - 3] = (byte) txPower;
        dataByte[dataByte.length - 2] = (byte) 0;
        dataByte[dataByte.length - 1] = (byte) 0;
        byte[] mduData = createFlashData(dataByte);
        sendFrame(address, mduData, mduData.length);
    }

    /**
     * set industry temperature-humidity frame advertising parameters configuration; the layout is
     * the one QueryIndustryHTFrameAdvertisingParametersConfiguration reads back: frame 1, then the
     * interval, the power, the always-advertising flag and the name with its length before it.
     *
     * @param intervals
     *     The advertising interval
     * @param txPower
     *     the transmit power
     * @param name
     *     the advertised device name
     */
    public static void setIndustryHTFrameAdvertisingParametersConfiguration(String address, int intervals, int txPower, String name) {
        // set 1
        byte[] nameArr = name.getBytes();
        byte[] dataByte = new byte[1 + 1 + 2 + 4 + 3 + nameArr.length];
        dataByte[0] = 2;
        dataByte[1] = 1;
        byte[] refMacArr = RadarSensorUtil.hexStringToBytes("");
        RadarSensorUtil.reverse(refMacArr);
        System.arraycopy(refMacArr, 0, dataByte, 2, refMacArr.length);
        byte[] intervalsArr = RadarSensorUtil.toLengthByteArray(intervals, 4);
        RadarSensorUtil.reverse(intervalsArr);
        System.arraycopy(intervalsArr, 0, dataByte, 4, intervalsArr.length);
        dataByte[8] = (byte) txPower;
        dataByte[9] = (byte) 0;
        dataByte[10] = (byte) nameArr.length;
        System.arraycopy(nameArr, 0, dataByte, 11, nameArr.length);
        byte[] mduData = createFlashData(dataByte);
        sendFrame(address, mduData, mduData.length);
    }

    /**
     * Puts the flash data after the 6-byte head: domain 0x24, 0x00, then the data length.
     */
    private static byte[] createFlashData(byte[] dataByte) {
        byte[] mduData = new byte[1 + 1 + 4 + dataByte.length];
        /*
        domain
         */
        mduData[0] = (byte) (0x24);
        mduData[1] = (byte) (0x00);
        // flash data length
        mduData[2] = (byte) (dataByte.length);
        mduData[3] = (byte) (0x00);
        mduData[4] = (byte) (0x00);
        mduData[5] = (byte) (0x00);
        // flash data
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);
        return mduData;
    }

    /**
     * set industry temperature-humidity sensor configuration
     *
     * @param htSensorSettingDataList
     *     the alarm settings of the two measurement ranges
     * @param samplingInterval
     *     the sampling interval, 0 for off
     */
    public static void setIndustryHTSensorConfiguration(String address, List<HTSensorSettingData> htSensorSettingDataList, int samplingInterval) {
        // flash data 3: ranges in bits 3-2, sampling interval (4 bytes LE), 8 bytes per range
        byte[] dataByte = new byte[1 + 1 + 4 + htSensorSettingDataList.size() * 8];
        dataByte[0] = 3;
        dataByte[1] = (byte) (htSensorSettingDataList.size() << 2);
        byte[] intervalArr = RadarSensorUtil.toLengthByteArray(samplingInterval, 4);
        RadarSensorUtil.reverse(intervalArr);
        System.arraycopy(intervalArr, 0, dataByte, 2, intervalArr.length);
        for (int i = 0; i < htSensorSettingDataList.size(); i++) {
            HTSensorSettingData settingData = htSensorSettingDataList.get(i);
            System.arraycopy(RadarSensorUtil.floatTo2Bytes(settingData.getHighTemperature()), 0, dataByte, 6 + i * 8, 2);
            System.arraycopy(RadarSensorUtil.floatTo2Bytes(settingData.getLowTemperature()), 0, dataByte, 8 + i * 8, 2);
            System.arraycopy(RadarSensorUtil.floatTo2Bytes(settingData.getHighHumidity()), 0, dataByte, 10 + i * 8, 2);
            System.arraycopy(RadarSensorUtil.floatTo2Bytes(settingData.getLowHumidity()), 0, dataByte, 12 + i * 8, 2);
        }
        byte[] mduData = createFlashData(dataByte);
        sendFrame(address, mduData, mduData.length);
    }

    /**
     * switch temperature unit
     *
     * @param isCelsius
     *     true for Celsius, false for Fahrenheit
     */
    public static void switchTemperatureUnit(String address, boolean isCelsius) {
        // setting 0x2e, item 0x0c, 1 byte: 0 Celsius, 1 Fahrenheit
        sendFrame(address, new byte[]{
                0x2e, 0x00,
                0x07, 0x00, 0x00, 0x00,
                0x0c, 0x00,
                0x01, 0x00, 0x00, 0x00,
                (byte) (isCelsius ? 0x00 : 0x01)}, 13);
    }

    /**
     * read the temperature-humidity history recorded from startTime to endTime, with liveTime the
     * current time
     */
    public static void readHtHistoryData(String address, long startTime, long endTime, long liveTime) {
        // history 0x0c, item 0x0000, 12 bytes: start, end and current time in s (4 bytes LE each)
        byte[] mduData = new byte[]{
                0x0c, 0x00,
                0x12, 0x00, 0x00, 0x00,
                0x00, 0x00,
                0x0c, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};
        long[] times = {startTime, endTime, liveTime};
        for (int i = 0; i < times.length; i++) {
            byte[] timeArr = RadarSensorUtil.longToLengthByteArray(times[i], 4);
            RadarSensorUtil.reverse(timeArr);
            System.arraycopy(timeArr, 0, mduData, 12 + i * 4, timeArr.length);
        }
        sendFrame(address, mduData, mduData.length);
    }

    /**
     * get temperature unit
     */
    public static void getTemperatureUnit(String address) {
        // the unit setting cut after its item: setting 0x2e, data length 2, item 0x0c
        sendFrame(address, new byte[]{0x2e, 0x00, 0x02, 0x00, 0x00, 0x00, 0x0c, 0x00}, 8);
    }

    /**
     * query DeviceInfo Frame Advertising Parameters Configuration
     */
    public static void queryDeviceInfoFrameAdvertisingParametersConfiguration(String address) {
        // flash data 2, frame 0, no values
        sendFrame(address, new byte[]{0x24, 0x00, 0x02, 0x00, 0x00, 0x00, 0x02, 0x00}, 8);
    }

    /**
     * query industry temperature-humidity Frame Advertising Parameters Configuration
     */
    public static void queryIndustryHTFrameAdvertisingParametersConfiguration(String address) {
        // flash data 2, frame 1, no values
        sendFrame(address, new byte[]{0x24, 0x00, 0x02, 0x00, 0x00, 0x00, 0x02, 0x01}, 8);
    }

    /**
     * query industry temperature-humidity sensor configuration
     */
    public static void queryIndustryHTSensorConfiguration(String address) {
        // flash data 3, two ranges, no values
        sendFrame(address, new byte[]{0x24, 0x00, 0x02, 0x00, 0x00, 0x00, 0x03, 0x08}, 8);
    }

    /**
     * power off sensor
     */
    public static void powerOff(String address) {
        // 0x0e, data length 1, 0x01: power off
        sendFrame(address, new byte[]{0x0e, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01}, 7);
        ConnContext.isNeedRetryConnect = false;
    }

    /**
     * reset sensor
     */
    public static void reset(String address) {
        // 0x0e, data length 1, 0x00: restart
        sendFrame(address, new byte[]{0x0e, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00}, 7);
        ConnContext.isNeedRetryConnect = false;
    }

    /**
     * upgrade firmware
     *
     * @param mFile
     *     firmware data
     */
    public static void firmwareUpgrade(String address, boolean isMDU, int moduleChangeId, byte[] mFile) {
        LogUtil.i("firmwareUpgrade", Thread.currentThread().getName() + " " + address + " length: " + mFile.length);
        // set 3
        byte[] mduData = new byte[mFile.length + 2 + 4 + 2];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = 3;
        mduData[1] = 0;
        mduData[6] = (byte) (isMDU ? 0x01 : 0x00);
        mduData[7] = (byte) (moduleChangeId);

        // data length covers the two flag bytes and the file
        byte[] dataLengthArr = ByteUtil.toLengthByteArray(mFile.length + 2, 4);
        ByteUtil.reverse(dataLengthArr);
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);

        /*
        data body
         */
        System.arraycopy(mFile, 0, mduData, 8, mFile.length);

        int maxLength = 160;
        int packets = (mduData.length % maxLength == 0) ? (mduData.length / maxLength) : (mduData.length / maxLength + 1);
        int finalMax = maxLength;
        int finalPackets = packets;
        IndustrySensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override public void run() {
                synchronized (IndustrySensorOperate.class) {
                    pendingLength = mduData.length;
                    sentOffset = 0;
                    sendChunked(finalMax, address, mduData, 0, finalPackets, mduData.length);
                }
            }
        });
    }

    // total length of data to be sent
    private static int pendingLength;
    // offset of data to be sent
    private static int sentOffset;
    private static byte[] pendingChunk;

    private static void sendChunked(int maxLength, String address, byte[] mduData, int counter, int packets,
                                    int totalLength) {
        if (pendingLength > maxLength) {
            if (pendingChunk == null || pendingChunk.length != maxLength) {
                pendingChunk = new byte[maxLength];
            }
            System.arraycopy(mduData, sentOffset, pendingChunk, 0, pendingChunk.length);
            writePacket(address, pendingChunk, counter, packets, mduData.length - sentOffset);
            sentOffset += pendingChunk.length;
            pendingLength -= pendingChunk.length;
            sendChunked(maxLength, address, mduData, counter + 1, packets, totalLength);
        } else {
            byte[] buffer = new byte[pendingLength];
            System.arraycopy(mduData, sentOffset, buffer, 0, buffer.length);
            writePacket(address, buffer, counter, packets, pendingLength);
            sentOffset += buffer.length;
            pendingLength -= buffer.length;
        }
    }

    private static void sendFrame(String address, byte[] buffer, int totalLength) {
        writePacket(address, buffer, 0, 1, totalLength);
    }

    private static void writePacket(String address, byte[] data, int counter, int packets, int totalLength) {
        LogUtil.e("IndustrySensorOperate", "addRequestHeader send mdu data: index: " + counter + "" + packets + "" + Arrays
                .toString(data));
        if (data == null || data.length == 0) {
            return;
        }
        byte[] dataToSend = new byte[data.length + 8];
       /*
        head
        */
        //packet type
        if (counter == 0) {
            dataToSend[0] = (byte) 0x2C;
        } else {
            dataToSend[0] = (byte) 0x28;
        }

        // data cmac auth
        byte[] mac = IndustrySensorEncryptUtil.performCMAC8(data);
        CipherUtil.encrypt(data);

        // AuthCode
        dataToSend[1] = mac[0];
        dataToSend[2] = mac[1];

        // mdu length：4byte
        byte[] mduLengthArr = ByteUtil.toLengthByteArray(totalLength, 4);
        ByteUtil.reverse(mduLengthArr);
        System.arraycopy(mduLengthArr, 0, dataToSend, 4, mduLengthArr.length);

        /*
        data body
         */
        System.arraycopy(data, 0, dataToSend, 8, data.length);
        LogUtil.d("IndustrySensorOperate", "send data: " + Arrays.toString(dataToSend));
        BaseBleManager.getInstance()
                      .writeCharacteristic(address, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, dataToSend);
    }


    public static byte[] createAuthData(byte[] plainText) {
        Log.e("", Arrays.toString(plainText));
        byte[] authData = new byte[16];
        byte[] mac = IndustrySensorEncryptUtil.performCMAC8(plainText);
        LogUtil.i("", Arrays.toString(mac));
        System.arraycopy(plainText, 0, authData, 0, 8);
        System.arraycopy(mac, 0, authData, 8, 8);
        LogUtil.i("", Arrays.toString(authData));
        RadarSensorUtil.moveChar(authData);
        LogUtil.i("", Arrays.toString(authData));
        return authData;
    }
}
