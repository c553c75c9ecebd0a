package com.valnora.sensorKit.frames.ht;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.enums.DeviceExceptionEnum;
import com.valnora.sensorKit.enums.HtFrameType;

/**
 * Temperature and humidity frame of the v2 sensor. The payload (11 bytes for version 0, 12 for
 * version 3, fewer once an encrypted frame's tag is removed) starts like the v3 HT frame:
 * byte 0 frame version, byte 1 flags (bit 0 unit, 1 = Fahrenheit; bit 2 humidity sensor fault;
 * bit 3 temperature sensor fault), byte 2 battery in percent, bytes 3-4 temperature and bytes
 * 5-6 humidity, each a signed whole part plus an unsigned 1/256 fraction.
 */
public class HtFrame extends MinewFrame {

    private int version;
    private int temperatureUnit;
    private int battery;
    private float temperature;
    private float humidity;
    private DeviceExceptionEnum sensorStatus = DeviceExceptionEnum.NormalGood;

    public HtFrame() {
        super(HtFrameType.HT_FRAME);
    }

    /**
     * Frame version taken from the frame type byte: 0 for frames 0x00 and 0x80, 3 for 0x03 and
     * 0x83.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void dealWithData(byte[] data) {
        // A null or short payload is ignored, and all fields keep their earlier values.
        if (data == null || data.length < 7) {
            return;
        }
        this.temperatureUnit = data[1] & 0x1;
        int humiditySensor = (data[1] >> 2) & 0x1;
        int temperatureSensor = (data[1] >> 3) & 0x1;
        if (humiditySensor == 0x1) {
            this.sensorStatus = temperatureSensor == 0x0 ? DeviceExceptionEnum.SensorException : DeviceExceptionEnum.AllException;
        } else {
            this.sensorStatus = temperatureSensor == 0x0 ? DeviceExceptionEnum.NormalGood : DeviceExceptionEnum.ScreenException;
        }
        this.battery = data[2] & 0xFF;
        this.temperature = data[3] + (data[4] & 0xFF) / 256f;
        this.humidity = data[5] + (data[6] & 0xFF) / 256f;
    }

    public int getBattery() {
        return battery;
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

    public int getVersion() {
        return version;
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof HtFrame;
    }

    @Override
    public String toString() {
        return "HtFrame{" +
                "version=" + version +
                ", temperatureUnit=" + temperatureUnit +
                ", battery=" + battery +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", sensorStatus=" + sensorStatus +
                '}';
    }
}
