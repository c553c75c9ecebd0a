/*
 * Parses one asset-tag advertisement into a 6-byte id, an 11-byte payload, a battery value, sensor
 * and CTE flags, and a packet counter. One frame persists per sensor, so each dealWithData call
 * compares the new counter with the previous one. That comparison either marks a lost packet or
 * measures the milliseconds since the last packet.
 */
package app.sensor.assettag.frame;

import lib.assettag.sdk.util.NumberFormatter;

import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.mtb02.enums.AssetTagAdvertisingFrameType;
import com.valnora.sensor.ble.MinewFrame;

public class AssetTagFrame extends MinewFrame {

    /**
     * CTE flag
     */
    private int cteFlag;

    /**
     * CTE length 5bit
     */
    private int cteTime;

    /**
     * 唯一ID, 6B
     */
    private byte[] address;

    /**
     * payload
     */
    private byte[] payload;

    /**
     * battery, 1B
     */
    private int battery;

    /**
     * 传感器标志, 1bit
     */
    private int sensorFlag;

    /**
     * 上次counter
     */
    private int lastCounter;

    /**
     * 上次收包时间
     */
    private long lastSeenTime;

    /**
     * 数据包时间间隔
     * -1, 表示上次丢包了
     */
    private long intervalTime;

    private String rawHex;

    public AssetTagFrame() {
        super(AssetTagAdvertisingFrameType.ASSET_TAG_FRAME);
    }

    /**
     * Reads the bytes' hex form as one unsigned number; more than 4 bytes, or 4 with the top bit
     * set, overflows int and throws.
     */
    public int parseHexValue(byte[] rawData) {
        String info = RadarSensorUtil.bytesToHexString(rawData);
        return Integer.parseInt(info, 16);
    }

    public long getInterval() {
        return intervalTime;
    }

    public int getCteFlag() {
        return cteFlag;
    }

    public int getCteTime() {
        return cteTime;
    }

    @Override
    public void dealWithData(byte[] rawData) {
        rawHex = RadarSensorUtil.bytesToHexString(rawData);
        byte[] batteryBytes = new byte[2];
        System.arraycopy(rawData, 25, batteryBytes, 0, batteryBytes.length);
        int battery = Integer.parseInt(RadarSensorUtil.bytesToHexString(batteryBytes), 16);

        byte[] counterBytes = new byte[4];
        System.arraycopy(rawData, 27, counterBytes, 0, counterBytes.length);
        // The counter is bytes 27-30, so records need at least 31 bytes; a counter of 0x80000000
        // or more throws NumberFormatException.
        int count = Integer.parseInt(RadarSensorUtil.bytesToHexString(counterBytes), 16);
        // A jump of 2 or more means a packet was missed: a last counter of 5 and a new one of 7
        // give -1, while a first packet (lastCounter 0) gives 0. Otherwise the interval is the
        // milliseconds since the previous packet, as with 5 then 6.
        if (count - lastCounter >= 2) {
            // 丢包了
            if (lastCounter != 0) {
                intervalTime = -1L;
            } else {
                intervalTime = 0;
            }
        } else {
            if (lastSeenTime != 0) {
                intervalTime = System.currentTimeMillis() - lastSeenTime;
            } else {
                intervalTime = 0;
            }
        }
        lastCounter = count;
        lastSeenTime = System.currentTimeMillis();


        // The id is the four counter bytes followed by the two bytes at offsets 25-26.
        byte[] uuid = new byte[6];
        System.arraycopy(counterBytes, 0, uuid, 0, counterBytes.length);
        System.arraycopy(batteryBytes, 0, uuid, 4, batteryBytes.length);
        address = uuid;

        // The shift sign-extends the byte, but the mask keeps only bit 7, so the result is 0 or 1.
        sensorFlag = rawData[9] >> 7 & 0x01; // 高位 1bit



        cteFlag = rawData[12] >> 7 & 0x01; // cte flag 1bit
        String infoCte = RadarSensorUtil.byteToBit(rawData[12]);
        LogUtil.d("cteBits", "cteBits=" + infoCte);
        // Characters 1-5 of the bit string, bits 6 down to 2, form a value from 0 to 31.
        cteTime = Integer.parseInt(infoCte.substring(1, 6), 2); // cte time 5bit
        int perdu = Integer.parseInt(infoCte.substring(6), 2); // perdu 2bit

        byte[] temperatureBytes = new byte[11];
        System.arraycopy(rawData, 13, temperatureBytes, 0, temperatureBytes.length);
        payload = temperatureBytes;

        // Read as a signed byte, so values above 127 come out negative.
        this.battery = rawData[24];
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getSensorFlag() {
        return sensorFlag;
    }

    public int getBattery() {
        return battery;
    }

    public byte[] getAddress() {
        return address;
    }

    public int getLastCounter() {
        return lastCounter;
    }

    @Override
    public boolean isSameFrame(MinewFrame minewFrame) {
        return minewFrame instanceof AssetTagFrame;
    }

    public String getRawHex() {
        return rawHex;
    }

    /**
     * Byte 0 is the signed whole part and byte 1 a fraction in 256ths, rounded to two places. For
     * example, 0x19 0x80 gives 25.5 and 0xFF 0x80 gives -0.5.
     */
    public float readTemperature(byte[] temperature) {
        String hexTp = RadarSensorUtil.bytesToHexString(temperature);
        int tpPoint = temperature[1] & 0xFF;
        float point = (float) tpPoint / 256;
        return temperature[0] + NumberFormatter.round(point, 2);
    }
}
