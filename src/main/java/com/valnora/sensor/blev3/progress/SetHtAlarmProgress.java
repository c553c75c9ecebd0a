/*
 * Handles the sensor's reply to a temperature and humidity alarm setting: the 12-byte header is
 * stripped, the payload goes through CipherUtil.encrypt when the first byte is 0x18, and the last
 * payload byte is reported to the address's configuration listener as success when it is 0.
 */
package com.valnora.sensor.blev3.progress;

import android.util.Log;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class SetHtAlarmProgress extends NotifyProgress {
    @Override
    protected void dataChange(String address, byte[] data) {
        // A reply of 12 bytes or fewer carries no payload and is ignored.
        if (data == null || data.length <= 12) {
            return;
        }
        byte[] bufferLength = new byte[data.length - 12];
        System.arraycopy(data, 12, bufferLength, 0, bufferLength.length);
        if (data[0] == 0x18) { // support encryption
            CipherUtil.encrypt(bufferLength);
        }
        Log.e("ConnSensorManager", "onCharacterChanged SensorSend 设置温湿度触发报警：" + Arrays.toString(bufferLength));
        byte result = bufferLength[bufferLength.length - 1];
        // The listener stays in the map after this reply.
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onModifyResult(result == 0);
            }
        });
    }
}
