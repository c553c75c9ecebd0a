/*
 * Handles the reply to the history-storage setting. The payload after the 12-byte header goes
 * through CipherUtil.encrypt when byte 0 is 0x18. Its last byte, 0 meaning success, is posted to
 * the modify listener for the address.
 */
package com.valnora.sensor.blev3.progress;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class HistoryDataStorageProgress extends NotifyProgress {
    @Override
    protected void dataChange(String address, byte[] data) {
        byte[] bytes = new byte[data.length - 12];
        System.arraycopy(data, 12, bytes, 0, bytes.length);
        if (data[0] == 0x18) {
            CipherUtil.encrypt(bytes);
        }
        LogUtil.e("ConnSensorManager", "SensorSend history data store, length: " + bytes.length + " result: " + Arrays.toString(bytes));
        final byte result = bytes[bytes.length - 1];
        // Unlike CommonChangeInfoProgress, the listener stays in the map after use, and a missing
        // listener is only checked inside the Runnable.
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onModifyResult(result == 0x00);
            }
        });
    }
}
