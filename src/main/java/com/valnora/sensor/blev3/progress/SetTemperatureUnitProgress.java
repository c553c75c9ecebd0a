/*
 * Handles the reply to a temperature unit change: the 12-byte header is stripped, the payload goes
 * through CipherUtil.encrypt when the first byte is 0x18, and the last byte is the status, with 0
 * meaning success. On success the sensor is disconnected at once; the result is then posted to the
 * listener, which is removed from the map.
 */
package com.valnora.sensor.blev3.progress;

import android.util.Log;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class SetTemperatureUnitProgress extends NotifyProgress {
    @Override
    protected void dataChange(String address, byte[] data) {
        if (data == null || data.length <= 12) {
            return;
        }
        byte[] bufferLength = new byte[data.length - 12];
        System.arraycopy(data, 12, bufferLength, 0, bufferLength.length);
        if (data[0] == 0x18) { // support encryption
            CipherUtil.encrypt(bufferLength);
        }
        // Looked up before removal at the end, so the posted callback still holds it.
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend 设置温度单位：" + Arrays.toString(bufferLength));
        byte result = bufferLength[bufferLength.length - 1];
        if (result == 0) {
            BaseSensorContext.disconnectSensor(address);
        }
        post(new Runnable() {
            @Override
            public void run() {
                Log.e("ConnSensorManager", address + " SensorSend set temp unit " + (result == 0 ? "successfully!" : "failed"));
                if (listener != null) {
                    listener.onModifyResult(result == 0);
                }
            }
        });
        // Removal makes the listener one-shot; a reply of 12 bytes or fewer returns early and
        // leaves it in the map.
        BaseSensorContext.modifyConfigurationListenerMap.remove(address);
    }
}
