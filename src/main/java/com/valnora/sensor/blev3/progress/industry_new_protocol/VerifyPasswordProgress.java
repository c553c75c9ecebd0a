/*
 * Handles the sensor's answer to a password check. A payload whose last byte is 0 sets connection
 * state 11 and asks SensorOperate for device info. Any other value disconnects the sensor and
 * posts PasswordError to the connection-state listener, if one is set.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import android.util.Log;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.manager.SensorOperate;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class VerifyPasswordProgress extends NewProtocolNotifyProgress {

    private void readDeviceInfo(final String mac) {
        Log.e("ConnSensorManager", "SensorSend read device info " + mac);
        //密码校验成功后，更新连接状态并读取设备信息
        BaseSensorContext.connectionStateMap.put(mac, 11);
        SensorOperate.readDeviceInfo(mac);
    }

    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "VerifyPasswordProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        // A header-only reply is ignored, so temp always has a last byte to test.
        if (value.length <= 12) {
            return;
        }
        int length = value.length - 12;
        byte[] temp = new byte[length];
        System.arraycopy(value, 12, temp, 0, temp.length);
        byte cmd = value[0];
        if (cmd == (byte) 0x18) {//只对rpt解密
            CipherUtil.encrypt(temp);
        }
        LogUtil.e("ConnSensorManager", "onCharacterChanged verify decrypt: " + Arrays.toString(temp));
        if (temp[temp.length - 1] == 0) {//成功
            Log.e("ConnSensorManager", address + " successfully verified the password! ");
            readDeviceInfo(address);
        } else {//密码错误断开链接
            Log.e("ConnSensorManager", "password error! disconnect " + address);
            BaseSensorContext.disconnectSensor(address);
            // Nothing is posted when no connection-state listener is registered, though the sensor
            // is still disconnected.
            if (BaseSensorContext.sOnConnStateListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.PasswordError);
                    }
                });
            }
        }
    }
}
