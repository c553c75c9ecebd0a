/*
 * Handles a device's reply to setting temperature and humidity alarm triggers: the payload after a
 * 12-byte header is decrypted when the first byte is 0x18, and its last byte, 0 meaning success,
 * is posted to the address's listener on sHandler. The sensor stays connected.
 */
package com.valnora.sensorKit.progress;

import android.util.Log;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.ble.utils.AESUtil;

import java.util.Arrays;

public class SetThAlarmProgress extends ConnProgress {
    @Override
    protected void dataChange(final String address, byte[] data) {
        byte[] value = new byte[data.length - 12];
        System.arraycopy(data, 12, value, 0, value.length);
        if (data[0] == 0x18) {
            value = AESUtil.getInstance().decrypt(value);
        }
        Log.e("ConnSensorManager", "onCharacterChanged " + "SensorSend 设置温湿度触发报警：" + Arrays.toString(value));

        final byte result = value[value.length - 1];

        // Checked before posting, so nothing is queued when no listener is registered for this
        // address.
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        if (listener == null) {
            return;
        }
        BaseSensorContext.sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onModifyResult(result == 0);
            }
        });
    }
}
