/*
 * Turns a sensor's notifications into the result of a configuration change. A type-0 frame carries
 * the status and sets modifyResult. A frame of any other type posts the stored result to the
 * OnModifyConfigurationListener kept for that address in ConnContext, then removes that listener
 * so it fires once.
 */
package com.melrelix.radar.progress;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.manager.ConnContext;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

public class CommonChangeInfoProgress extends NewProtocolNotifyProgress {
    /**
     * Lives across notifications and starts as false, so the status has to arrive in a type-0
     * frame before the frame that reports it.
     */
    private boolean modifyResult = false;

    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.i("ConnManager", "CommonChangeInfoProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        boolean isEncrypted = isEncrypted(value);
        // The first eight bytes are the header read by isEncrypted and getFrameType, and only the
        // rest goes through CipherUtil.encrypt.
        int len = value.length - 8;
        byte[] data = new byte[len];
        System.arraycopy(value, 8, data, 0, len);
        if (isEncrypted) {
            CipherUtil.encrypt(data);
        }
        LogUtil.i("ConnManager", "onCharacterChanged dataChange ：" + Arrays.toString(data));
        if (getFrameType(value) != 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    OnModifyConfigurationListener listener = ConnContext.modifyConfigurationListenerMap.get(address);
                    if (listener == null) return;
                    listener.onModifyResult(modifyResult);
                    ConnContext.modifyConfigurationListenerMap.remove(address);
                }
            });
        } else {
            // Success is a final payload byte of 0x00: a payload ending in 0x00 gives true, and
            // one ending in 0x01 gives false.
            modifyResult = data[len - 1] == 0x00;
        }
    }
}
