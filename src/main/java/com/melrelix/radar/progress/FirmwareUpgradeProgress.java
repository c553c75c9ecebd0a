/*
 * Reports the end of a firmware upgrade. The payload after the 8-byte header is passed through
 * CipherUtil.encrypt when the encrypted bit is set, and only type-0 frames lead to any action.
 * Their last payload byte is the error code, and a posted task calls upgradeSuccess on
 * ConnContext.onFirmwareUpgradeListener for 0 and upgradeFailed for anything else.
 */
package com.melrelix.radar.progress;

import android.util.Log;

import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.melrelix.radar.manager.ConnContext;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

public class FirmwareUpgradeProgress extends NewProtocolNotifyProgress {

    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.i("ConnManager","FirmwareUpgradeProgress，dataChange length" + value.length + "value=" + Arrays.toString(value));
        boolean isEncrypted = isEncrypted(value);
        int len = value.length - 8;
        byte[] data = new byte[len];
        System.arraycopy(value, 8, data, 0, len);
        if (isEncrypted) {
            CipherUtil.encrypt(data);
        }
        LogUtil.e("ConnManager","onCharacterChanged  固件升级，完成后mdu数据："+Arrays.toString(data));

        if (getFrameType(value) == 0) {
            // Copied into a final local so the posted task sees this frame's code.
            final byte errorCode = data[len - 1];
            LogUtil.i("firmwareUpgrade",Thread.currentThread().getName() + " upgrade complete!");
            post(new Runnable() {
                @Override
                public void run() {
                    Log.e("ConnManager",address + "firmware upgrade " + (errorCode == 0 ? "successfully!" : "failed!"));
                    if (errorCode == 0) {
                        OnFirmwareUpgradeListener listener = ConnContext.onFirmwareUpgradeListener;
                        if (listener != null) {
                            listener.upgradeSuccess();
                        }
                    } else {
                        OnFirmwareUpgradeListener listener = ConnContext.onFirmwareUpgradeListener;
                        if (listener != null) {
                            listener.upgradeFailed();
                        }
                    }
                    // Cleared after either outcome, so a later type-0 frame finds no listener
                    // until a new one is set.
                    ConnContext.onFirmwareUpgradeListener = null;
                }
            });
        }
    }
}
