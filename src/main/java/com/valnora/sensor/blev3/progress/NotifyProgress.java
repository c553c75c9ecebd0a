/*
 * Base for notification handlers whose frames carry their length in byte 5, a 12-byte header and a
 * payload ending in a status byte. handleData passes a frame straight to dataChange when it is
 * exactly one frame long. Otherwise it strips a leading deh frame (byte 8 non-zero) and then a
 * leading command-response frame, and dispatches only if the rest is one whole frame longer than
 * 12 bytes.
 */
package com.valnora.sensor.blev3.progress;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.blev3.utils.CipherUtil;

public abstract class NotifyProgress extends ConnProgress {

    @Override
    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] originData = characteristic.getValue();
        if (originData == null || originData.length <= 12)
            return;
        // Example: 40 bytes with byte 5 = 20 and byte 8 non-zero. removeDeh cuts the first 20
        // bytes, and if the remaining 20 bytes also start with length 20 they reach dataChange.
        if (originData[5] == originData.length) {
            dataChange(gatt.getDevice().getAddress(), originData);
        } else {
            if (originData[8] != 0) {//是deh
                originData = removeDeh(gatt.getDevice().getAddress(), originData);
            }
            if (originData.length <= 5)
                return;
            if (originData[5] != originData.length) {//含命令响应帧
                originData = removeCommandConfirm(gatt.getDevice().getAddress(), originData);
            }
            if (originData.length <= 12 || originData[5] != originData.length)
                return;
            dataChange(gatt.getDevice().getAddress(), originData);
        }

    }

    /**
     * 去除命令响应帧
     */
    protected final byte[] removeCommandConfirm(String address, byte[] data) {
        // Byte 5 is signed, so lengths above 127 read as negative and fail the > 12 test; invalid
        // frames come back unchanged and the caller's length check drops them.
        if (data.length <= 5 || data[5] <= 12 || data[5] > data.length) {
            Log.e("ConnSensorManager", "remove command response, invalid frame length!");
            return data;
        }
        byte[] packet1 = new byte[data[5]];
        System.arraycopy(data, 0, packet1, 0, packet1.length);
        byte[] payload = new byte[packet1.length - 12];
        System.arraycopy(packet1, 12, payload, 0, payload.length);
        if (packet1[0] == 0x18) {
            CipherUtil.encrypt(payload);
        }
        if (payload[payload.length - 1] != 0) {
            Log.e("ConnSensorManager", "remove command response, disconnect!");
            BaseSensorContext.setSensorDisConnect(address);
            return data;
        }
        // When nothing follows the first frame, the one-byte {-1} array is returned, so the
        // caller's length checks reject it.
        if (data.length - packet1.length == 0) {//只有一帧数据
            return new byte[]{-1};
        }
        byte[] temp = new byte[data.length - packet1.length];
        System.arraycopy(data, packet1.length, temp, 0, temp.length);
        return temp;
    }

    /**
     * 校验并去除 deh 帧
     */
    protected final byte[] removeDeh(String address, byte[] data) {
        // Same checks and cut as removeCommandConfirm; only the log text differs.
        if (data.length <= 5 || data[5] <= 12 || data[5] > data.length) {
            Log.e("ConnSensorManager", "remove deh, invalid frame length!");
            return data;
        }
        byte[] packet1 = new byte[data[5]];
        System.arraycopy(data, 0, packet1, 0, packet1.length);
        byte[] payload = new byte[packet1.length - 12];
        System.arraycopy(packet1, 12, payload, 0, payload.length);
        if (packet1[0] == 0x18) {
            CipherUtil.encrypt(payload);
        }
        if (payload[payload.length - 1] != 0) {
            Log.e("ConnSensorManager", "remove deh failed, disconnect!");
            BaseSensorContext.setSensorDisConnect(address);
            return data;
        }
        if (data.length - packet1.length == 0) {//只有一帧数据
            return new byte[]{-1};
        }
        byte[] temp = new byte[data.length - packet1.length];
        System.arraycopy(data, packet1.length, temp, 0, temp.length);
        return temp;
    }
}
