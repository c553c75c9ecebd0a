/*
 * Handles the device's answer to a history-storage setting and parses the frame like the other
 * change handlers. The header is removed, the payload is decoded when byte 0 is 24, and the last
 * byte is taken as the result. The per-address modify listener is told whether that byte is 0.
 * Unlike in the generic change handler, the listener is left in the shared map afterwards.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class HistoryDataStorageProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "HistoryDataStorageProgress，dataChange length"+value.length+"value="+Arrays.toString(value));

        if (value.length <= 12) return;
        getDehLength(value);
        byte[] response = new byte[value.length - 12];
        System.arraycopy(value, 12, response, 0, response.length);
        if(value[0] == 24) {//当前帧已加密
            CipherUtil.encrypt(response);
        }
        LogUtil.e("ConnSensorManager", "SensorSend history data store, length: " + response.length
                + " result: " + Arrays.toString(response));
        final byte result = response[response.length - 1];
        // The lookup happens before posting, so a listener registered after this frame arrived is
        // not called.
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onModifyResult(result == 0);
            }
        });

    }
}
