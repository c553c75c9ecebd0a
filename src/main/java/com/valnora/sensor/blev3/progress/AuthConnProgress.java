/*
 * Verifies the device's authentication reply. The reply is reshaped by RadarSensorUtil.moveChar,
 * its first 8 bytes go through SensorEncryptUtil.performCMAC8, and the result is compared with
 * bytes 8–15. On a match it initialises CipherUtil and posts VerifyPassword to the shared
 * connection listener on BaseSensorContext.sHandler; a short reply or a mismatch disconnects the
 * sensor.
 */
package com.valnora.sensor.blev3.progress;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.utils.SensorEncryptUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class AuthConnProgress extends ConnProgress {

    @Override
    public void dataChange(String address, byte[] data) {
        byte[] dealOri = RadarSensorUtil.moveChar(data);
        // Fewer than 16 bytes cannot hold both 8-byte halves, so the link is dropped rather than
        // read out of bounds.
        if (dealOri == null || dealOri.length < 16) {
            BaseSensorContext.setSensorDisConnect(address);
            return;
        }
        byte[] sendOri = new byte[8];
        byte[] ori = new byte[8];
        System.arraycopy(dealOri, 0, sendOri, 0, 8);
        System.arraycopy(dealOri, 8, ori, 0, 8);
        byte[] cmac8 = SensorEncryptUtil.performCMAC8(sendOri);
        boolean verify = true;
        // Only the first cmac8.length / 2 bytes are compared, e.g. 4 of them when performCMAC8
        // returns 8 bytes.
        for (int i = 0; i < cmac8.length / 2; i++) {
            if (cmac8[i] != ori[i]) {
                verify = false;
                break;
            }
        }
        if (verify) {
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend :" + Arrays.toString(sendOri));
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend deal ori:" + Arrays.toString(ori));
            LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend deal ori:" + Arrays.toString(cmac8));
            // CipherUtil is set up only after a match, before the listener learns that
            // verification passed.
            CipherUtil.initCipher();
            if (null != BaseSensorContext.sOnConnStateListener) {
                BaseSensorContext.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.VerifyPassword);
                    }
                });
            }
        } else {
            BaseSensorContext.setSensorDisConnect(address);
        }
    }
}
