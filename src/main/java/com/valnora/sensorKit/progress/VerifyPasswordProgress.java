/*
 * Handles a device's reply to password verification. The payload after a 12-byte header is logged,
 * decrypted when the first byte is 0x18, logged again, and its last byte read as the status.
 * Status 0 records connection state 11 for the address and requests device info; any other value
 * disconnects the sensor and, if a connection-state listener is set, posts a PasswordError update
 * on sHandler.
 */
package com.valnora.sensorKit.progress;

import android.util.Log;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.ble.utils.AESUtil;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensorKit.manager.SensorOperate;

import java.util.Arrays;

public class VerifyPasswordProgress extends ConnProgress {
    private void readDeviceInfo(final String address) {
        Log.e("ConnSensorManager", "SensorSend " + "read device info " + address);
        BaseSensorContext.connectionStateMap.put(address, 11);
        SensorOperate.readDeviceInfo(address);
    }

    @Override
    protected void dataChange(final String address, byte[] data) {
        // Input under 12 bytes throws here; an empty payload fails at the status read.
        byte[] value = new byte[data.length - 12];
        System.arraycopy(data, 12, value, 0, value.length);
        LogUtil.e("ConnSensorManager", "onCharacterChanged " + "SensorSend 密码验证，解密，原数据：" + Arrays.toString(value));
        // 如果该通道已经加密，需要解密
        if (data[0] == 0x18) {
            value = AESUtil.getInstance().decrypt(value);
        }
        LogUtil.e("ConnSensorManager", "onCharacterChanged " + "SensorSend 密码验证，解密，后数据：" + Arrays.toString(value));

        final byte result = value[value.length - 1];
        if (result == 0) {
            Log.e("ConnSensorManager", address + " successfully verified the password! ");
            // 密码验证成功，开始读取设备信息
            readDeviceInfo(address);
        } else {
            Log.e("ConnSensorManager", "password error! disconnect " + address);
            BaseSensorContext.disconnectSensor(address);
            // The disconnect above happens whether or not a listener is set; only the notification
            // depends on it.
            if (BaseSensorContext.sOnConnStateListener != null) {
                BaseSensorContext.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.PasswordError);
                    }
                });
            }
        }
    }
}
