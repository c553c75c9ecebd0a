/*
 * Handles the reply that precedes a disconnect, where the decoded payload's last byte is the
 * result and 0 means success. After 200 ms the sensor is disconnected and the result is reported
 * to the listener fetched for the address. The listener is removed from the map at once.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class WillDisconnectProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "WillDisconnectProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        if (value.length <= 12) {
            return;
        }
        // The listener is fetched before the removal below, and the delayed runnable keeps this
        // reference.
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        getDehLength(value);
        int length = value.length - 12;
        byte[] temp = new byte[length];
        System.arraycopy(value, 12, temp, 0, temp.length);
        byte cmd = value[0];
        if (cmd == (byte) 0x18) {//只对rpt解密
            CipherUtil.encrypt(temp);
        }
        LogUtil.e("ConnSensorManager", "SensorSend reset, length: " + length + " result: " + Arrays.toString(temp));
        final byte result = temp[temp.length - 1];
        // The disconnect and the report both wait 200 ms through postDelayed and run in that
        // order: disconnect first, then the listener.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseSensorContext.disconnectSensor(address);
                if (listener != null) {
                    listener.onModifyResult(result == 0);
                }
            }
        }, 200L);
        // The removal happens immediately, not after the delay, so a further reply for this
        // address within those 200 ms finds no listener.
        BaseSensorContext.modifyConfigurationListenerMap.remove(address);
    }
}
