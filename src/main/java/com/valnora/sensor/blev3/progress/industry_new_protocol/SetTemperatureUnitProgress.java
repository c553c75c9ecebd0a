/*
 * Handles the reply to a temperature-unit change, where the decoded payload's last byte is the
 * result and 0 means success. On success the sensor is disconnected at once. The result is then
 * posted to the address's OnModifyConfigurationListener, if there is one, and the listener is
 * removed from the map.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import android.util.Log;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class SetTemperatureUnitProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "SetTemperatureUnitProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        // A header-only reply is ignored, so temp always has a last byte here.
        if (value.length <= 12) {
            return;
        }
        getDehLength(value);
        int length = value.length - 12;
        byte[] temp = new byte[length];
        System.arraycopy(value, 12, temp, 0, temp.length);
        byte cmd = value[0];
        if (cmd == (byte) 0x18) {//只对rpt解密
            CipherUtil.encrypt(temp);
        }
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend 设置温度单位：" + Arrays.toString(temp));
        final byte result = temp[temp.length - 1];
        // The disconnect happens here, before the posted report runs.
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
        // Removing the listener right after posting still lets the report reach it, because the
        // runnable holds the reference fetched above; each listener serves one reply.
        BaseSensorContext.modifyConfigurationListenerMap.remove(address);
    }
}
