/*
 * Handles the reply that comes before a disconnect: the 12-byte header is stripped, the payload
 * goes through CipherUtil.encrypt when the first byte is 0x18, and the last byte is the status.
 * The posted runnable disconnects the sensor whatever the status, then reports status 0 as success
 * to the listener, which is removed from the map.
 */
package com.valnora.sensor.blev3.progress;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class WillDisconnectProgress extends NotifyProgress {
    @Override
    protected void dataChange(String address, byte[] data) {
        // Read before the length check, but a reply of 12 bytes or fewer returns without removing
        // the listener or disconnecting.
        OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        if (data == null || data.length <= 12) {
            return;
        }
        byte[] bufferLength = new byte[data.length - 12];
        System.arraycopy(data, 12, bufferLength, 0, bufferLength.length);
        if (data[0] == 0x18) { // support encryption
            CipherUtil.encrypt(bufferLength);
        }
        LogUtil.e("ConnSensorManager", "SensorSend reset, length: " + bufferLength.length + " result: " + Arrays.toString(bufferLength));
        byte result = bufferLength[bufferLength.length - 1];
        final OnModifyConfigurationListener finalListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                // Disconnecting inside the posted runnable puts it on the same thread as the
                // listener call and before it.
                BaseSensorContext.disconnectSensor(address);
                if (finalListener != null) {
                    finalListener.onModifyResult(result == 0);
                }
            }
        });
        BaseSensorContext.modifyConfigurationListenerMap.remove(address);
    }
}
