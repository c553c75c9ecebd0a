/*
 * Reports the outcome of a command sent before disconnecting. The listener registered for the MAC
 * is fetched first, and the payload after the 8-byte header is decrypted in place when flagged.
 * The result is posted to the listener after a 200 ms delay.
 */
package com.rennotia.industry.progress;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

/**
 * 处理断开连接前的应答，最后一个字节为 0 表示操作成功
 */
public class WillDisconnectProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String mac, byte[] data) {
        LogUtil.i("ConnManager","WillDisconnectProgress，dataChange length" + data.length + "value=" + Arrays.toString(data));
        final OnModifyConfigurationListener modifyConfigurationListener = ConnContext.modifyConfigurationListenerMap.get(mac);
        boolean frameIsEncrypted = isEncrypted(data);
        byte[] responseData = data.length > 8 ? Arrays.copyOfRange(data, 8, data.length) : new byte[0];
        // This shares its array with responseData, so it holds the decrypted bytes.
        byte[] frameData = responseData;
        if (frameIsEncrypted) {
            // 原地解密
            CipherUtil.encrypt(responseData);
        }
        LogUtil.i("ConnManager","SensorSend reset, length: " + frameData.length + " result: " + Arrays.toString(frameData));
        // An empty payload, from a frame of 8 bytes or fewer, counts as failure.
        final boolean succeeded = frameData.length > 0 && frameData[frameData.length - 1] == 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (modifyConfigurationListener != null) {
                    modifyConfigurationListener.onModifyResult(succeeded);
                }
            }
        }, 200);
        // The entry is removed at once, before the delayed runnable runs. The runnable keeps the
        // listener it captured, and a missing listener means nothing is reported.
        ConnContext.modifyConfigurationListenerMap.remove(mac);
    }
}
