/*
 * Decodes an industrial temperature/humidity frame: two version bytes, a flags byte carrying
 * sensor status, type and temperature unit, two-byte temperature and humidity readings each with
 * an invalid marker, an eight-byte name and a mark byte. dealWithData logs the raw bytes first. It
 * returns with nothing changed for a null payload or one under 25 bytes, and otherwise overwrites
 * every parsed field. sensorStatus starts as NormalGood, so an unparsed frame reports a normal
 * sensor. Equality and hashing cover the decoded readings, flags and status.
 */
package com.rennotia.industry.frames;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.enums.DeviceExceptionEnum;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.enums.HtFrameType;
import com.melrelix.radar.utils.RadarSensorUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

public class IndustrialHtFrame extends MinewFrame {
    private String deviceName;
    private int frameVersion;
    private int tempHumiVersion;
    private int isMark;
    private float temperature;
    private float humidity;
    private int temperatureUnit;
    private int type;
    private boolean isTemperatureInvalid;
    private boolean isHumidityInvalid;
    private DeviceExceptionEnum sensorStatus = DeviceExceptionEnum.NormalGood;
    private boolean isMarked = false;

    public IndustrialHtFrame() {
        super(HtFrameType.INDUSTRIAL_HT_FRAME);
    }

    @Override
    public void dealWithData(byte[] rawData) {
        LogUtil.i("IndustrialHtFrame", "dealWithData: " + Arrays.toString(rawData));
        // Byte 24, the mark, is the last one read, so 25 bytes is the minimum.
        if (rawData == null || rawData.length < 25) {
            return;
        }
        //Frame Version
        frameVersion = rawData[8];

        //Temp Humi Version
        tempHumiVersion = rawData[9];

        // Byte 10 is a bit field: bit 3, bit 2, bit 1 (type) and bit 0 (unit). Masking with 0x01
        // discards sign extension from the signed byte. For example, 0x0D gives bit3=1, bit2=1,
        // type=0, unit=1, so the status is AllException.
        int of1 = (rawData[10] >> 3) & 0x01;
        int of2 = (rawData[10] >> 2) & 0x01;
        type = (rawData[10] >> 1) & 0x01;

        // bit3 和 bit2 共同决定传感器状态
        if (of2 == 0x01) {
            // With bit 2 set, bit 3 chooses SensorException (0) or AllException (1). With bit 2
            // clear, it chooses NormalGood (0) or ScreenException (1).
            sensorStatus = of1 == 0x00 ? DeviceExceptionEnum.SensorException : DeviceExceptionEnum.AllException;
        } else {
            sensorStatus = of1 == 0x00 ? DeviceExceptionEnum.NormalGood : DeviceExceptionEnum.ScreenException;
        }

        temperatureUnit = rawData[10] & 0x1;

        //Temperature
        byte[] temperatureByte = new byte[2];
        // Temperature is bytes 12–13, and byte 11 is skipped. The raw hex is tested against "8000"
        // before conversion. The float is still computed, so callers must check
        // isTemperatureInvalid before trusting getTemperature.
        System.arraycopy(rawData, 12, temperatureByte, 0, temperatureByte.length);
        String temperatureStr = RadarSensorUtil.bytesToHexString(temperatureByte);
        isTemperatureInvalid = temperatureStr.equals("8000");
        temperature = RadarSensorUtil.bytesToFloat(temperatureByte);

        //Humidity
        byte[] humidityByte = new byte[2];
        // Humidity is bytes 14–15 and follows the same "8000" invalid rule as temperature.
        System.arraycopy(rawData, 14, humidityByte, 0, humidityByte.length);
        String humidityStr = RadarSensorUtil.bytesToHexString(humidityByte);
        isHumidityInvalid = humidityStr.equals("8000");
        humidity = RadarSensorUtil.bytesToFloat(humidityByte);

        //Device Name
        byte[] deviceNameByte = new byte[8];
        // Bytes 16–23 are decoded with the platform default charset, so the name can vary by
        // runtime. Any zero padding bytes stay in the string as characters.
        System.arraycopy(rawData, 16, deviceNameByte, 0, deviceNameByte.length);
        deviceName = new String(deviceNameByte, Charset.defaultCharset());

        //Mark
        //0x01：已标记
        isMark = rawData[24] == 1 ? 1 : 0;
        // Both mark fields derive from byte 24. Only the value 1 counts as marked, and any other
        // value gives 0/false.
        isMarked = rawData[24] == 0x01;
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof IndustrialHtFrame;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getFrameVersion() {
        return frameVersion;
    }

    /**
     * @return 传感器状态
     */
    public DeviceExceptionEnum getSensorStatus() {
        return sensorStatus;
    }

    public int getTempHumiVersion() {
        return tempHumiVersion;
    }

    /**
     * Optional indicates that the temperature failed the proposed check and is likely unusable.
     *
     * @return 检查当前的温度是否可用
     */
    public boolean isTemperatureInvalid() {
        return isTemperatureInvalid;
    }

    public float getTemperature() {
        return temperature;
    }

    /**
     * Optional indicates that the humidity failed the proposed check and is likely unusable.
     *
     * @return 检查当前的湿度是否可用
     */
    public boolean isHumidityInvalid() {
        return isHumidityInvalid;
    }

    public float getHumidity() {
        return humidity;
    }

    /**
     * 温度单位
     *
     * @return 温度单位
     */
    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    /**
     * 设备类型
     *
     * @return 设备类型
     */
    public int getType() {
        return type;
    }

    /**
     * Integer form of the mark: 1 when byte 24 was 1, else 0.
     */
    public int isMark() {
        return isMark;
    }

    public boolean isMarked() {
        return isMarked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || IndustrialHtFrame.class != o.getClass()) return false;
        // Device name, temp-humi version and the invalid flags take no part in equality.
        if (!super.equals(o)) return false;

        IndustrialHtFrame that = (IndustrialHtFrame) o;

        if (frameVersion != that.frameVersion) return false;
        if (temperatureUnit != that.temperatureUnit) return false;
        if (type != that.type) return false;
        if (isMark != that.isMark) return false;
        if (sensorStatus != that.sensorStatus) return false;
        // Float.compare makes NaN equal to NaN but +0.0 unequal to -0.0, unlike ==.
        if (Float.compare(that.temperature, temperature) != 0) return false;
        if (Float.compare(that.humidity, humidity) != 0) return false;
        return isMarked == that.isMarked;
    }

    @Override
    public int hashCode() {
        int result = frameVersion;
        result = 31 * result + temperatureUnit;
        result = 31 * result + type;
        // -0.0f == +0.0f is true here, so both zeros hash to 0. This stays consistent with equals,
        // since unequal frames may share a hash.
        result = 31 * result + (temperature != +0.0f ? Float.floatToIntBits(temperature) : 0);
        result = 31 * result + (humidity != +0.0f ? Float.floatToIntBits(humidity) : 0);
        result = 31 * result + isMark;
        result = 31 * result + (sensorStatus != null ? sensorStatus.hashCode() : 0);
        result = 31 * result + (isMarked ? 1 : 0);
        return result;
    }
}
