/*
 * Handles the notification that ends a firmware upgrade: the 8-byte header is stripped, the
 * payload goes through CipherUtil when flagged encrypted, and a status-0 reply with a payload
 * reports success or failure to the single shared upgrade listener in ConnContext.
 */
package com.rennotia.industry.progress;

import android.util.Log;

import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

/**
 * 固件升级
 */
public class FirmwareUpgradeProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(String mac, byte[] value) {
        LogUtil.i("ConnManager", "FirmwareUpgradeProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        boolean isEncrypt = isEncrypted(value);
        byte[] data = new byte[value.length - 8];
        System.arraycopy(value, 8, data, 0, data.length);

        if (isEncrypt) {//解密数据
            CipherUtil.encrypt(data);
        }
        LogUtil.e("ConnManager", "onCharacterChanged  固件升级，完成后mdu数据：" + Arrays.toString(data));
        int status = parseStatus(value);
        // Only status 0 with a non-empty payload counts; other replies are logged and dropped
        // without calling the listener.
        if (status == 0 && data.length > 0) {
            byte flag = data[data.length - 1];
            LogUtil.i("firmwareUpgrade", Thread.currentThread().getName() + " upgrade complete!");
            post(new Runnable() {
                @Override
                public void run() {
                    // A last byte of 0 means success and any other value failure; e.g. a payload
                    // ending in 3 calls upgradeFailed.
                    boolean result = flag == 0;
                    Log.e("ConnManager", mac + "firmware upgrade " + (result ? "successfully!" : "failed!"));
                    if (result) {
                        OnFirmwareUpgradeListener onFirmwareUpgradeListener = ConnContext.onFirmwareUpgradeListener;
                        if (onFirmwareUpgradeListener != null) {
                            onFirmwareUpgradeListener.upgradeSuccess();
                        }
                    } else {
                        OnFirmwareUpgradeListener onFirmwareUpgradeListener = ConnContext.onFirmwareUpgradeListener;
                        if (onFirmwareUpgradeListener != null) {
                            onFirmwareUpgradeListener.upgradeFailed();
                        }
                    }
                    // The listener is cleared after either outcome, so a repeated completion frame
                    // finds no listener and is silent.
                    ConnContext.onFirmwareUpgradeListener = null;
                }
            });
        }
    }
}
