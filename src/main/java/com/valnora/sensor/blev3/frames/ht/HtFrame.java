/*
 * Decodes a temperature/humidity broadcast payload into readings, flag bits, a sensor status and
 * an 8-byte name. dealWithData does all the parsing, and it leaves every field unchanged when the
 * payload is null or shorter than 20 bytes. The getters return the last decoded values. The
 * package-private constructor lets IndustrialHtFrame reuse this parsing under its own frame type.
 * Equality and hashing cover the readings, flags and status but not deviceName.
 */
package com.valnora.sensor.blev3.frames.ht;

import com.valnora.sensor.ble.FrameType;
import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.enums.DeviceExceptionEnum;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.enums.HtFrameType;

import java.nio.charset.Charset;
import java.util.Arrays;

public class HtFrame extends MinewFrame {

    protected int version;
    protected int temperatureUnit;
    protected int type;
    protected float temperature;
    protected float humidity;
    protected int isMark;
    protected String deviceName;
    /**
     * Buffer for the name at offsets 7 to 14, overwritten on each decode.
     */
    protected byte[] nameBytes=new byte[8];
    /**
     * Starts as NormalGood, so a frame that never decodes a valid payload reports that status.
     */
    private DeviceExceptionEnum sensorStatus = DeviceExceptionEnum.NormalGood;


    public HtFrame() {
        super(HtFrameType.HT_FRAME);
    }

    HtFrame(FrameType fromInt) {
        super(fromInt);
    }

    @Override
    public void dealWithData(byte[] data) {
        // Payloads under 20 bytes are ignored without any signal. The highest offset read below is
        // 15.
        if (data != null && data.length >= 20) {
            this.version = data[0];
            // Byte 1 is a bit field: bit 0 is the temperature unit, bit 1 is the type, bit 2 is
            // the humidity-sensor flag and bit 3 is the temperature-sensor flag.
            this.temperatureUnit = data[1] & 0x1;
            this.type = (data[1] >> 1) & 0x1;
            int humiditySenor = (data[1] >> 2) & 0x1;
            int tempSenor = (data[1] >> 3) & 0x1;
            // The two flags give four statuses. Humidity 1 with temperature 0 gives
            // SensorException, and both 1 gives AllException. Both 0 gives NormalGood, and
            // humidity 0 with temperature 1 gives ScreenException.
            if (humiditySenor == 0x1) {
                this.sensorStatus = tempSenor == 0x0 ? DeviceExceptionEnum.SensorException : DeviceExceptionEnum.AllException;
            } else {
                this.sensorStatus = tempSenor == 0x0 ? DeviceExceptionEnum.NormalGood : DeviceExceptionEnum.ScreenException;
            }
            LogUtil.i("HTFrame","dealWithData: "+ Arrays.toString(data));
            // Byte 3 is the signed whole part and byte 4 adds an unsigned 1/256 fraction. For
            // example, 0x19 and 0x80 give 25 + 128/256 = 25.5. A whole part of -3 with 0x80 gives
            // -2.5, because the fraction is always added. Humidity uses bytes 5 and 6 the same
            // way.
            this.temperature = data[3] + (data[4] & 255) / 256f;//温度
            this.humidity = data[5] + (data[6] & 255) / 256f;//湿度
            System.arraycopy(data, 7, nameBytes, 0, nameBytes.length);
            // Uses the platform default charset and keeps any trailing padding bytes in the
            // string.
            deviceName=new String(nameBytes, Charset.defaultCharset());
            // Only the exact value 1 at byte 15 sets the mark, and any other value clears it.
            if (data[15] == 0x1) {
                this.isMark = 1;
            } else {
                this.isMark = 0;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = version;
        result = 31 * result + temperatureUnit;
        result = 31 * result + type;
        // Hashes the bit pattern, which stays consistent with the Float.compare test in equals.
        // That test tells -0.0f apart from +0.0f.
        result = 31 * result + (temperature != +0.0f ? Float.floatToIntBits(temperature) : 0);
        result = 31 * result + (humidity != +0.0f ? Float.floatToIntBits(humidity) : 0);
        result = 31 * result + isMark;
        result = 31 * result + (sensorStatus != null ? sensorStatus.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass must match, an HtFrame never equals an IndustrialHtFrame, even with
        // identical readings.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HtFrame htFrame = (HtFrame) o;

        if (version != htFrame.version) return false;
        if (temperatureUnit != htFrame.temperatureUnit) return false;
        if (type != htFrame.type) return false;
        if (isMark != htFrame.isMark) return false;
        if (Float.compare(htFrame.temperature, temperature) != 0) return false;
        if (Float.compare(htFrame.humidity, humidity) != 0) return false;
        return sensorStatus == htFrame.sensorStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public float getHumidity() {
        return humidity;
    }

    public DeviceExceptionEnum getSensorStatus() {
        return sensorStatus;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public int isMark() {
        return isMark;
    }

    @Override
    public boolean isSameFrame(MinewFrame obj) {
        // Also accepts IndustrialHtFrame, since it is a subclass.
        return obj instanceof HtFrame;
    }

    @Override
    public String toString() {
        return "HtFrame{" +
                "version=" + version +
                ", temperatureUnit=" + temperatureUnit +
                ", type=" + type +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", isMark=" + isMark +
                ", deviceName='" + deviceName + '\'' +
                ", sensorStatus=" + sensorStatus +
                '}';
    }
}
