/*
 * Handles the reply to a configuration change: strips the 8-byte header, runs the payload through
 * CipherUtil when the header's encryption bit is set, and, for a non-zero status, reports the
 * payload's last byte to the listener registered for this address. Replies with status 0 are only
 * logged.
 */
package com.rennotia.industry.progress;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

/**
 * 通用的更改广播帧回调接口，只关注结果处理，不解析具体内容
 */
public class CommonChangeInfoProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(String mac, byte[] value) {
        LogUtil.i("ConnManager", "CommonChangeInfoProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        boolean isEncrypt = isEncrypted(value);
        byte[] data = new byte[value.length - 8];
        System.arraycopy(value, 8, data, 0, data.length);

        if (isEncrypt) {//解密数据
            CipherUtil.encrypt(data);
        }
        LogUtil.i("ConnManager", "onCharacterChanged dataChange ：" + Arrays.toString(data));
        int status = parseStatus(value);
        // The last payload byte is the outcome, 0 meaning success; the listener is removed after
        // it is called, so each registration gets one result. An empty payload reports nothing.
        if (status != 0 && data.length > 0) {
            byte modifyStatus = data[data.length - 1];
            OnModifyConfigurationListener onModifyConfigurationListener = ConnContext.modifyConfigurationListenerMap.get(mac);
            if (onModifyConfigurationListener == null) return;
            post(new Runnable() {
                @Override
                public void run() {
                    onModifyConfigurationListener.onModifyResult(modifyStatus == 0);
                    ConnContext.modifyConfigurationListenerMap.remove(mac);
                }
            });
        }
    }
}
