/*
 * Handles the reply to a password check: the 12-byte header is stripped, the payload goes through
 * CipherUtil.encrypt when the first byte is 0x18, and the last payload byte decides the next step.
 * A 0 sets the connection state to 11 and asks SensorOperate to read device info, continuing the
 * connection. Any other value disconnects the sensor and posts PasswordError to the connection
 * state listener, if one is set.
 */
package com.valnora.sensor.blev3.progress;

import android.util.Log;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.manager.SensorOperate;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class VerifyPasswordProgress extends NotifyProgress {

    private void readDeviceInfo(String address) {
        Log.e("ConnSensorManager", "SensorSend read device info " + address);
        // The state is stored before the request so it is already in the map when
        // SensorOperate.readDeviceInfo runs.
        BaseSensorContext.connectionStateMap.put(address, 11);
        SensorOperate.readDeviceInfo(address);
    }

    @Override
    protected void dataChange(String address, byte[] data) {
        Log.e("ConnSensorManager", "onCharacterChanged verify password");
        LogUtil.e("ConnSensorManager", "onCharacterChanged verify password data: " + Arrays.toString(data));
        // A reply of 12 bytes or fewer has no result byte and is ignored, leaving the connection
        // as it is.
        if (data == null || data.length <= 12) {
            return;
        }
        byte[] bufferLength = new byte[data.length - 12];
        System.arraycopy(data, 12, bufferLength, 0, bufferLength.length);
        if (data[0] == 0x18) { // support encryption
            CipherUtil.encrypt(bufferLength);
        }
        LogUtil.e("ConnSensorManager", "onCharacterChanged verify decrypt: " + Arrays.toString(bufferLength));
        byte result = bufferLength[bufferLength.length - 1]; // 密码结果
        if (result == 0) {
            Log.e("ConnSensorManager", address + " successfully verified the password! ");
            readDeviceInfo(address);
        } else {
            Log.e("ConnSensorManager", "password error! disconnect " + address);
            BaseSensorContext.disconnectSensor(address);

            // The null check runs before posting, so no callback is queued when no listener is
            // registered.
            if (BaseSensorContext.sOnConnStateListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address,
                                SensorConnectionState.PasswordError);
                    }
                });
            }
        }
    }
}
