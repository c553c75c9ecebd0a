/*
 * Base for notify handlers that share an 8-byte header: handleData drops null or short values and
 * passes the rest with the device address to dataChange, and subclasses read header flags and
 * status through these helpers before treating bytes 8 onward as payload.
 */
package com.rennotia.industry.progress;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.rennotia.industry.manager.ConnProgress;
import com.rennotia.industry.utils.ByteUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.Tools;

/**
 * 新协议的特征回调解析
 */
public abstract class NewProtocolNotifyProgress extends ConnProgress {
    /**
     * 数据是否加密
     */
    protected boolean isEncrypted(byte[] dataBytes) {
        // Bit 3 of byte 0 (mask 0x08) is the encryption flag.
        int sensorType = (dataBytes[0] >> 3) & 0x01;
        return sensorType == 1;
    }

    /**
     * 获取Data1的第3个bit位（0代表未使用，1代表使用，默认为0）
     */
    protected boolean isSecondFlagSet(byte[] dataBytes) {
        // Bit 2 of byte 0 (mask 0x04).
        int secondBit = (dataBytes[0] >> 2) & 0x01;
        return secondBit == 0x01;
    }

    /**
     * 是否包含数据单元
     */
    protected boolean hasOneDataByte(byte[] value) {
        // True only for a 15-byte value, that is one byte beyond 14.
        return (value.length - 14) == 1;
    }

    /**
     * 解析响应接口状态
     */
    protected int parseStatus(byte[] dataBytes) {
        // The first six characters of byte 3's bit string are parsed as a binary status.
        byte data3 = dataBytes[3];
        String data3String = RadarSensorUtil.byteToBit(data3).substring(0, 6);
        return Integer.parseInt(data3String, 2);
    }

    /**
     * 解析返回的无符号整数值
     */
    protected int parseUnsignedValue(byte[] dataBytes) {
        // Bytes 4-7 are reversed so byte 4 becomes least significant, then read as hex; a value
        // above Integer.MAX_VALUE makes parseInt throw.
        byte[] b = new byte[4];
        System.arraycopy(dataBytes, 4, b, 0, b.length);
        ByteUtil.reverse(b);
        String oneData = Tools.bytesToHexString(b);
        return Integer.parseInt(oneData, 16);
    }

    /**
     * 处理源数据
     */
    @Override
    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (value == null || value.length < 8) {
            return;
        }
        dataChange(gatt.getDevice().getAddress(), value);
    }

}
