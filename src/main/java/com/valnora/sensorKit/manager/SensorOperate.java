package com.valnora.sensorKit.manager;

import android.util.Log;

import com.valnora.sensor.ble.config.UUIDConfig;
import com.valnora.sensor.ble.manager.BaseBleManager;
import com.valnora.sensor.ble.utils.AESUtil;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.utils.SensorEncryptUtil;

import java.util.Arrays;

/**
 * Class description:
 * Connection operation class
 * The methods of all command operations are in this class
 *
 */
public class SensorOperate {
    private static final String TAG = "SensorOperate";

    private SensorOperate() {
    }

    /**
     *  @param oldPassword   [oldPassword] passward for authentication.
     */
    public static byte[] createAuthData(byte[] oldPassword) {
        Log.e("SensorSend sensor \u539f\u59cb\u6570\u636e:", Arrays.toString(oldPassword));
        byte[] buffer = new byte[16];
		byte[] oldTime = oldPassword;
        byte[] cmac = SensorEncryptUtil.performCMAC8(oldPassword);
        Log.e("SensorSend sensor \u52a0\u7b7e\u6570\u636e:", Arrays.toString(cmac));
        System.arraycopy(oldTime, 0, buffer, 0, 8);
        System.arraycopy(cmac, 0, buffer, 8, 8);
        Log.e("SensorSend sensor \u5408\u5e76\u6570\u636e:", Arrays.toString(buffer));
        moveChar(buffer);
        Log.e("SensorSend sensor \u6df7\u6dc6\u6570\u636e:", Arrays.toString(buffer));
        return buffer;
	}
	
	public static byte[] moveChar(byte[] data) {
        if (data == null || data.length % 2 != 0) {
            return null;
        }
        int len = data.length;
        for (int i = 0; i < data.length / 2; i += 2) {
            byte temp = data[i];
            data[i] = data[len - i - 1];
            data[len - i - 1] = temp;
        }
        return data;
    }

    /**
     * Read device static information
     *
     * @param macAddress Device address
     */
    public static void readDeviceInfo(String macAddress) {
        byte[] bytes = new byte[]{0x08, 0x00, 0x02, 0x00, 0x00, 0x00,
                (byte) -1,
                (byte) -1};
        addRequestHeader(macAddress, bytes, 0x00000008);
    }

    /**
     * Switch historical data storage
     *
     * @param macAddress Device address
     * @param isOpen     true: store history data
     */
    static void switchHistoryDataStore(String macAddress, boolean isOpen) {
        switchHistoryDataStore(macAddress, isOpen, (byte) -1, (byte) -1);
    }

    /**
     * Switch historical data storage
     *
     * @param macAddress  Device address
     * @param isOpen      true: store history data
     * @param lockState   0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled 0x00: Lock protection is disabled,0x01:Locking protection is enabled
     */
    static void switchHistoryDataStore(String macAddress, boolean isOpen, byte lockState, byte lockEnabled) {
        byte[] bytes = new byte[]{0x09, 0x00, 0x03, 0x00, 0x00, 0x00,
                lockState,
                lockEnabled,
                (byte) (isOpen ? 0x01 : 0x00)};
        addRequestHeader(macAddress, bytes, 0x00000009);
    }

    /**
     * Set the unit for temperature collection
     *
     * @param macAddress Device address
     * @param isCelsius  true :Degree Celsius  false: Fahrenheit
     */
    static void setTemperatureUnit(String macAddress, boolean isCelsius) {
        setTemperatureUnit(macAddress, isCelsius, (byte) -1, (byte) -1);
    }

    /**
     * Set the unit for temperature collection
     * @param macAddress Device address
     * @param isCelsius true :Degree Celsius  false: Fahrenheit
     * @param lockState 0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled 0x00: Lock protection is disabled,0x01:Locking protection is enabled
     */
    static void setTemperatureUnit(String macAddress, boolean isCelsius, byte lockState, byte lockEnabled) {
        byte[] bytes;
        if (isCelsius) {
            bytes = new byte[]{
                    (byte) 0x0a, 0x00, 0x03, 0x00, 0x00, 0x00,
                    lockState,
                    lockEnabled,
                    (byte) 0x00
            };
        } else {
            bytes = new byte[]{
                    (byte) 0x0a, 0x00, 0x03, 0x00, 0x00, 0x00,
                    lockState,
                    lockEnabled,
                    (byte) 0x01
            };
        }
        addRequestHeader(macAddress, bytes, bytes.length);
    }


    /**
     * Send the device password
     * @param macAddress Device address
     * @param password  ASCII characters
     */
    public static void sendPassword(String macAddress, String password) {
        byte[] bytes = sendPassword(password, (byte) -1, (byte) -1);
        Log.e("SensorOperate", "sendPassword send mdu:" + Arrays.toString(bytes));
        addRequestHeader(macAddress, bytes, bytes.length);
    }

    /**
     * Send the device password
     * @param macAddress  Device address
     * @param password ASCII characters
     * @param lockState 0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled 0x00: Lock protection is disabled,0x01:Locking protection is enabled
     */
    public static void sendPassword(String macAddress, String password, byte lockState, byte lockEnabled) {
        byte[] bytes = sendPassword(password, lockState, lockEnabled);
        addRequestHeader(macAddress, bytes, bytes.length);
    }

    /**
     *
     * @param password ASCII characters
     * @param lockState 0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled 0x00: Lock protection is disabled,0x01:Locking protection is enabled
     * @return password payload
     */
    private static byte[] sendPassword(String password, byte lockState, byte lockEnabled) {
        final byte[] oldTime = new byte[]{0x01, 0x00, 0x0A, 0x00, 0x00, 0x00};
        byte[] tempContent = new byte[password.length() + 6 + 2];
        System.arraycopy(oldTime, 0, tempContent, 0, 6);
        tempContent[6] = lockState;
        tempContent[7] = lockEnabled;
        System.arraycopy(password.getBytes(), 0, tempContent, 8, password.length());
        return tempContent;
    }

    /**
     * Set the alarm parameter of ht type sensor
     *
     * @param macAddress         Device address
     * @param highTemperature    The highest temperature
     * @param lowTemperature     The lowest temperature
     * @param highRelativeHumidity The maximum relative humidity
     * @param lowRelativeHumidity  The lowest relative humidity
     */
    static void setHtWarnSetting(String macAddress, int highTemperature, int lowTemperature,
                                 int highRelativeHumidity, int lowRelativeHumidity) {
        setHtWarnSetting(macAddress, (byte) -1, (byte) -1, highTemperature, lowTemperature
                , highRelativeHumidity, lowRelativeHumidity);
    }

    /**
     * Set the alarm parameter of ht type sensor
     *
     * @param macAddress         Device address
     * @param lockState          0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled        0x00: Lock protection is disabled,0x01:Locking protection is enabled
     * @param highTemperature    The highest temperature
     * @param lowTemperature     The lowest temperature
     * @param highRelativeHumidity The maximum relative humidity
     * @param lowRelativeHumidity  The lowest relative humidity
     */
    static void setHtWarnSetting(String macAddress, byte lockState, byte lockEnabled, int highTemperature,
                                 int lowTemperature,
                                 int highRelativeHumidity, int lowRelativeHumidity) {
        byte[] bytes = new byte[]{0x0B, 0x00, 0x0A, 0x00, 0x00, 0x00,
                lockState,
                lockEnabled,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        //temperature
        String temp = Integer.toHexString(highTemperature);

        int len = temp.length();
        for (int i = 0; i < 8 - len; i++) {
            temp = "0" + temp;
        }
        temp = temp.substring(4);
        String tmp1 = temp.substring(0, 2);
        String tmp2 = temp.substring(2);
        byte b1 = (byte) Integer.parseInt(tmp2, 16);
        byte b2 = (byte) Integer.parseInt(tmp1, 16);
        bytes[8] = b1;
        bytes[9] = b2;

        temp = Integer.toHexString(lowTemperature);
        len = temp.length();
        for (int i = 0; i < 8 - len; i++) {
            temp = "0" + temp;
        }
        temp = temp.substring(4);
        tmp1 = temp.substring(0, 2);
        tmp2 = temp.substring(2);
        b1 = (byte) Integer.parseInt(tmp2, 16);
        b2 = (byte) Integer.parseInt(tmp1, 16);
        bytes[10] = b1;
        bytes[11] = b2;

        temp = Integer.toHexString(highRelativeHumidity);
        if ((temp.length() % 2) != 0) {
            temp = "0" + temp;
        }
        if (temp.length() < 4) {
            temp = "00" + temp;
        }
        tmp1 = temp.substring(0, 2);
        tmp2 = temp.substring(2);
        b1 = (byte) Integer.parseInt(tmp2, 16);
        b2 = (byte) Integer.parseInt(tmp1, 16);
        bytes[12] = b1;
        bytes[13] = b2;

        temp = Integer.toHexString(lowRelativeHumidity);
        if ((temp.length() % 2) != 0) {
            temp = "0" + temp;
        }
        if (temp.length() < 4) {
            temp = "00" + temp;
        }
        tmp1 = temp.substring(0, 2);
        tmp2 = temp.substring(2);
        b1 = (byte) Integer.parseInt(tmp2, 16);
        b2 = (byte) Integer.parseInt(tmp1, 16);
        bytes[14] = b1;
        bytes[15] = b2;
        Log.e("SensorOperate", "setHtWarnSetting " + macAddress + " " + Arrays.toString(bytes));
        addRequestHeader(macAddress, bytes, 0x00000010);
    }

    /**
     * Reset the device
     *
     * @param macAddress Device address
     */
    static void reset(String macAddress) {
        reset(macAddress, (byte) -1, (byte) -1);
    }

    /**
     * Reset the device
     *
     * @param macAddress Device address
     * @param lockState 0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled 0x00: Lock protection is disabled,0x01:Locking protection is enabled
     */
    static void reset(String macAddress, byte lockState, byte lockEnabled) {
        byte[] bytes = new byte[]{0x0E, 0x00, 0x02, 0x00, 0x00,0x00,
                lockState,
                lockEnabled};
        addRequestHeader(macAddress, bytes, 0x00000008);
    }

    /**
     * Read the history data of the ht sensor, sending the current time along
     *
     * @param macAddress Device address
     */
    static void readHtHistoryData(String macAddress) {
        readHtHistoryData(macAddress, (byte) -1, (byte) -1);
    }

    /**
     * Read the history data of the ht sensor, sending the current time along
     *
     * @param macAddress Device address
     * @param lockState 0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled 0x00: Lock protection is disabled,0x01:Locking protection is enabled
     */
    static void readHtHistoryData(String macAddress, byte lockState, byte lockEnabled) {
        byte[] bytes = new byte[]{0x0C, 0x00, 0x06, 0x00, 0x00, 0x00,
                lockState,
                lockEnabled,
                0x00, 0x00, 0x00, 0x00};
        long timeStamp = System.currentTimeMillis();
        long second = timeStamp / 1000;
        String time = Long.toHexString(second);
        int timeLen = time.length();
        byte[] timeBytes = new byte[timeLen / 2];
        for (int i = 0; i < time.length(); i = i + 2) {
            String tim = time.substring(i, i + 2);
            byte b = (byte) Integer.parseInt(tim, 16);
            LogUtil.e(i + " " + tim + " " + b);
            timeBytes[timeBytes.length - 1 - i / 2] = (byte) b;
        }
        System.arraycopy(timeBytes, 0, bytes, 8, timeBytes.length);
        addRequestHeader(macAddress, bytes, 0x0000000C);
    }

    /**
     * Device firmware upgrade
     *
     * @param macAddress Device address
     * @param bytes   Bin file bytes
     */
    static void firmwareUpgrade(String macAddress, byte[] bytes) {
        firmwareUpgrade(macAddress, bytes, (byte) -1, (byte) -1);
    }

    /**
     * Device firmware upgrade
     *
     * @param macAddress  Device address
     * @param buff    Bin file bytes
     * @param lockState 0x00: Device status is unlocked, 0x01: Device status is locked
     * @param lockEnabled 0x00: Lock protection is disabled,0x01:Locking protection is enabled
     */
    static void firmwareUpgrade(String macAddress, byte[] buff, byte lockState, byte lockEnabled) {
        int packetMaxLength = 111;
        int packetSequence = 1;
        LogUtil.e("firmwareUpgrade", Thread.currentThread().getName() + " " + macAddress + " length: " + buff.length);
        byte[] tmpBytes = new byte[2 + 4 + 2 + buff.length];
        int packetTotalSequence = tmpBytes.length % packetMaxLength == 0 ?
                tmpBytes.length / packetMaxLength : (tmpBytes.length / packetMaxLength + 1);

        tmpBytes[0] = (byte) 0x03;
        tmpBytes[1] = (byte) 0x00;

        byte[] lenBytes = toLengthByteArray(buff.length + 2, 4);
        reverse(lenBytes);
        System.arraycopy(lenBytes, 0, tmpBytes, 2, lenBytes.length);
        tmpBytes[6] = lockState;
        tmpBytes[7] = lockEnabled;


        System.arraycopy(buff, 0, tmpBytes, 8, buff.length);
        sendData(packetMaxLength, macAddress, tmpBytes, packetSequence, packetTotalSequence, tmpBytes.length);
    }

    /**
     * An array of inverted bytes
     *
     * @param array byte array
     */
    public static void reverse(byte[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            byte temp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = temp;
        }
    }

    private static byte[] temps;

    private static void sendData(int packetMaxLength, String macAddress, byte[] tmpBytes,
                                 int packetSequence, int packetTotalSequence, int command) {
        if (tmpBytes.length > packetMaxLength) {
            if (temps == null || temps.length != packetMaxLength) {
                temps = new byte[packetMaxLength];
            }
            byte[] tmps = new byte[tmpBytes.length - packetMaxLength];
            System.arraycopy(tmpBytes, 0, temps, 0, temps.length);
            System.arraycopy(tmpBytes, temps.length, tmps, 0, tmps.length);
            addRequestHeader(macAddress, temps, packetSequence, packetTotalSequence, command);
            sendData(packetMaxLength, macAddress, tmps, ++packetSequence, packetTotalSequence, command);
        } else {
            addRequestHeader(macAddress, tmpBytes, packetSequence, packetTotalSequence, command);
        }

    }

    private static void addRequestHeader(String macAddress, byte[] bytes, int commandType) {
        addRequestHeader(macAddress, bytes, 1, 1, commandType, (byte) 0x18);
    }

    private static byte[] toLengthByteArray(int value, int length) {
        String reLenString = Integer.toHexString(value);
        byte[] bytes = new byte[length];
        if ((reLenString.length() % 2) != 0) {
            reLenString = "0" + reLenString;
        }
        int supply = length * 2 - reLenString.length();
        for (int i = 0; i < supply / 2; i++) {
            reLenString = "00" + reLenString;
        }
        for (int i = 0; i <= reLenString.length() - 2; i += 2) {

            final String substring = reLenString.substring(i, i + 2);
            byte anEvery = (byte) Integer.parseInt(substring, 16);
            bytes[i / 2] = anEvery;
        }
        return bytes;
    }

    private static void addRequestHeader(String macAddress, byte[] receiveData, int packetSequence,
                                         int packetTotalSequence, int commandType) {
        addRequestHeader(macAddress, receiveData, packetSequence, packetTotalSequence, commandType, (byte) 0x18);
    }

    private static void addRequestHeader(String macAddress, byte[] receiveData, int packetSequence,
                                         int packetTotalSequence, int commandType, byte version) {
        Log.e("SensorSend", "addRequestHeader send mdu data: " + Arrays.toString(receiveData));
        if (null == receiveData || receiveData.length == 0) return;
        final int contentLen = receiveData.length;

        byte[] bytes = AESUtil.getInstance().encrypt(receiveData);

        // header: version, total packets, sequence, length, cmac, command type; then encrypted content
        byte[] tempContent = new byte[8 + 2 + 2 + bytes.length];
		int i = 0;
		tempContent[i++] = version;

        byte[] lenByte = toLengthByteArray(packetTotalSequence, 2);
        System.arraycopy(lenByte, 0, tempContent, i, lenByte.length);
        i += lenByte.length;

        byte[] seqByte = toLengthByteArray(packetSequence, 2);
        System.arraycopy(seqByte, 0, tempContent, i, seqByte.length);
        i += seqByte.length;

        tempContent[i++] = (byte) (contentLen + 12);

        byte[] cmac = SensorEncryptUtil.performCMAC8(receiveData);
        tempContent[i++] = cmac[0];
        tempContent[i++] = cmac[1];

        byte[] commandTypeByte = toLengthByteArray(commandType, 4);
        System.arraycopy(commandTypeByte, 0, tempContent, i, commandTypeByte.length);
        i += commandTypeByte.length;
		
        System.arraycopy(bytes, 0, tempContent, 12, bytes.length);
        Log.e("SensorSend", "send data: " + Arrays.toString(tempContent));
        BaseBleManager.getInstance().writeCharacteristic(macAddress, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, tempContent);
    }


}
