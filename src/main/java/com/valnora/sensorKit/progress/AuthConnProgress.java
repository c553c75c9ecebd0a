/*
 * Checks a sensor's authentication reply and, when it matches, derives new IV bytes and reports
 * the VerifyPassword state. SensorOperate.moveChar reorders the notified value, which is split
 * into an 8-byte payload and an 8-byte tag. The payload is signed with
 * SensorEncryptUtil.performCMAC8 and compared with the tag. On a match the payload goes into the
 * static ConnContext.ivBytes and the static AESUtil.ivBytes is replaced; on a mismatch the sensor
 * is disconnected.
 */
package com.valnora.sensorKit.progress;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.ble.utils.AESUtil;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.utils.SensorEncryptUtil;
import com.valnora.sensorKit.manager.ConnContext;
import com.valnora.sensorKit.manager.SensorOperate;

import java.util.Arrays;

public class AuthConnProgress extends ConnProgress {
    @Override
    public void dataChange(String address, byte[] value1) {
        byte[] bytes = SensorOperate.moveChar(value1);
        // 16 >> 1 is 8, so the reordered value must hold at least 16 bytes or the copies below
        // throw IndexOutOfBoundsException.
        byte[] origin = new byte[16 >> 1];
        byte[] ext = new byte[16 >> 1];
        System.arraycopy(bytes, 0, origin, 0, 16 >> 1);
        System.arraycopy(bytes, 16 >> 1, ext, 0, 16 >> 1);
        byte[] sign = SensorEncryptUtil.performCMAC8(origin);
        boolean isSame = true;
        // Only the first sign.length / 2 bytes of the signature are compared with the tag, and one
        // differing byte fails the check.
        for (int i = 0; i < sign.length / 2; i++) {
            if (sign[i] != ext[i]) {
                isSame = false;
                break;
            }
        }
        if (isSame) {
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend :" + Arrays.toString(origin));
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend deal ori:" + Arrays.toString(ext));
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend deal ori:" + Arrays.toString(sign));
            // The payload fills positions 8 to 15 of ConnContext.ivBytes, and positions 0 to 7
            // keep their earlier contents.
            System.arraycopy(bytes, 0, ConnContext.ivBytes, 8, 8);
            byte[] ivByte = new byte[4];
            // Only the first 4 bytes of ConnContext.ivBytes are signed for the new
            // AESUtil.ivBytes, so the payload just copied into the upper half does not feed this
            // value.
            System.arraycopy(ConnContext.ivBytes, 0, ivByte, 0, ivByte.length);
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend ivB:");
            AESUtil.ivBytes = SensorEncryptUtil.performCMAC8(ivByte);
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend new ivB:");
            if (BaseSensorContext.sOnConnStateListener != null) {
                BaseSensorContext.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address,
                                SensorConnectionState.VerifyPassword);
                    }
                });
            }
        } else {
            BaseSensorContext.setSensorDisConnect(address);
        }
    }

}
