/*
 * Handles the sensor's reply to a reset request. The last byte of the header-stripped, possibly
 * decrypted payload is the result, with 0x00 meaning success. On sHandler the listener hears the
 * result before the sensor is disconnected.
 */
package com.valnora.sensorKit.progress;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.ble.utils.AESUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

public class ResetDeviceProgress extends ConnProgress {
    @Override
    protected void dataChange(final String address, byte[] value1) {
        // The listener is taken before its map entry is removed below, so the posted Runnable
        // still reaches it.
        final OnModifyConfigurationListener listener = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        byte[] bytes = new byte[value1.length - 12];
        System.arraycopy(value1, 12, bytes, 0, value1.length - 12);
        if (value1[0] == (byte) 0x18) {
            bytes = AESUtil.getInstance().decrypt(bytes);
        }
        LogUtil.e("ConnSensorManager", "SensorSend reset, length: " + bytes.length + " result: " + Arrays.toString(bytes));
        final byte result = bytes[bytes.length - 1];
        BaseSensorContext.sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onModifyResult(result == 0x00);
                }
                // 重置操作完成后，手动断开连接 (after the result: disconnecting drops pending posts)
                BaseSensorContext.setSensorDisConnect(address);
            }
        });
        // The removal runs at once on the calling thread, before the posted Runnable. The
        // disconnect in that Runnable still runs when no listener was registered.
        BaseSensorContext.modifyConfigurationListenerMap.remove(address);
    }

}
