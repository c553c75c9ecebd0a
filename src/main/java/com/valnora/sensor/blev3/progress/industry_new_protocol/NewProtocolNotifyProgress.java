/*
 * Base for handlers of the newer notify protocol. Each frame starts with a 12-byte header: byte 5
 * holds the frame length and byte 8 carries a 6-bit length field. handleData passes each
 * characteristic value, with the device address, to the subclass's dataChange. Subclasses use the
 * helpers to read that field and to strip a leading acknowledgement frame from a longer buffer.
 * The device is disconnected when that acknowledgement is malformed or reports a nonzero result.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

public abstract class NewProtocolNotifyProgress extends ConnProgress {
    /**
     * 从帧头第8字节的高6位解析deh长度
     */
    protected int getDehLength(byte[]data){
        // Copying the first 12 bytes throws when data is shorter than 12, so every caller checks
        // the length first.
        byte[] headers=new byte[12];
        System.arraycopy(data, 0, headers, 0, headers.length);
        LogUtil.e("dehLength", "dehLength hex=" + RadarSensorUtil.bytesToHexString(headers[8]));
        String deh=RadarSensorUtil.byteToBit(headers[8]);
        // The bit string is read high bit first, so only the low two bits are dropped. For
        // example, 00001100 keeps 000011, which is 3, and the result always falls between 0 and
        // 63.
        int dehLength=Integer.parseInt(deh.substring(0, 6), 2);//截取前6个位
        LogUtil.e("dehLength", "dehLength=" + dehLength);
        return dehLength;
    }


    @Override
    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        dataChange(gatt.getDevice().getAddress(), value);
    }


    /**
     * 去除含数据域的指令中多余的指令确认
     * @return 为{-1}时说明data中只剩指令确认，没有数据域了
     */
    protected final byte[] removeCommandConfirm(String address, byte[] value) {
        // Byte 5 is signed, so frame lengths above 127 read as negative and fail here. A valid
        // frame needs between 13 and value.length bytes so that a result byte exists. On failure
        // the input is returned unchanged after the disconnect request.
        if (value.length <= 12 || value[5] <= 12 || value[5] > value.length) {
            Log.e("ConnSensorManager","remove command response, disconnect!");
            BaseSensorContext.setSensorDisConnect(address);
            return value;
        }
        byte length1 = value[5];//拿到当前值的帧头的FrameLength域的值
        byte[] value1 = new byte[length1];//将当前的指令字节数据(只包含已完成的部分指令)截取出来
        System.arraycopy(value, 0, value1, 0, length1);
        byte[] value_temp = new byte[value1.length - 12];//获取全局指令PayLoad部分
        System.arraycopy(value1, 12, value_temp, 0, value_temp.length);
        if (value1[0] == 24) {
            CipherUtil.encrypt(value_temp);
        }
        // The result is the last payload byte of the leading frame, not of the whole buffer.
        byte result = value_temp[value_temp.length - 1];
        if (result != 0) {
            Log.e("ConnSensorManager","remove command response, disconnect!");
            //断连
            BaseSensorContext.setSensorDisConnect(address);
            return value;
        } else {
            // Example: for a 20-byte buffer with byte 5 equal to 15, bytes 12 to 14 are the
            // payload and the 5 bytes from index 15 onward are returned.
            int l = value.length - length1;
            if(l == 0) {
                return new byte[]{-1};
            }
            byte[] value2 = new byte[l];
            System.arraycopy(value, length1, value2, 0, l);
            return value2;
        }
    }

    /**
     * 去除数据中的deh帧，失败时断连
     * @return 为{-1}时说明data中只剩指令确认，没有数据域了
     */
    protected final byte[] removeDeh(String address, byte[] value) {
        // Applies the same checks, decoding and slicing as removeCommandConfirm; only the log text
        // differs.
        if (value.length <= 12 || value[5] <= 12 || value[5] > value.length) {
            Log.e("ConnSensorManager", "remove deh failed, disconnect!");
            BaseSensorContext.setSensorDisConnect(address);
            return value;
        }
        byte length1 = value[5];//拿到当前值的帧头的FrameLength域的值
        byte[] value1 = new byte[length1];//将当前的指令字节数据(只包含已完成的部分指令)截取出来
        System.arraycopy(value, 0, value1, 0, length1);
        byte[] value_temp = new byte[value1.length - 12];//获取全局指令PayLoad部分
        System.arraycopy(value1, 12, value_temp, 0, value_temp.length);
        if (value1[0] == 24) {
            CipherUtil.encrypt(value_temp);
        }
        byte result = value_temp[value_temp.length - 1];
        if (result != 0) {
            Log.e("ConnSensorManager", "remove deh failed, disconnect!");
            //断连
            BaseSensorContext.setSensorDisConnect(address);
            return value;
        } else {
            int l=value.length - length1;
            if(l==0){
                //没有数据域了
                return new byte[]{-1};
            }
            byte[] value2 = new byte[l];
            System.arraycopy(value, length1, value2, 0, l);
            return value2;
        }
    }
}
