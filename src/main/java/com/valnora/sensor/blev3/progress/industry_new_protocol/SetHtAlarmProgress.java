/*
 * Handles the reply to a temperature/humidity alarm setting. It strips the 12-byte header, runs
 * payloads of 0x18 packets through CipherUtil.encrypt, and posts the payload's last byte to the
 * address's OnModifyConfigurationListener, where 0 means success.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import android.util.Log;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class SetHtAlarmProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "SetHtAlarmProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        // A reply with no payload beyond the header is ignored, which also guarantees that temp
        // has a last byte to read.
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
        Log.e("ConnSensorManager", "onCharacterChanged SensorSend 设置温湿度触发报警：" + Arrays.toString(temp));
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        final byte result = temp[temp.length - 1];
        // The listener stays in modifyConfigurationListenerMap after this reply, and nothing is
        // posted when none is registered.
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onModifyResult(result == 0);
            }
        });
    }
}
