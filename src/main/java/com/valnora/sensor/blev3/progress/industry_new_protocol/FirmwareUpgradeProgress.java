/*
 * Reports the outcome of a firmware upgrade from the device's final notify frame. The 12-byte
 * header is dropped and the payload is decoded when header byte 0 is 24. The last payload byte is
 * the result, and 0 means success. A posted task then notifies the shared connection-state and
 * upgrade listeners, clears the upgrade listener and disconnects the device, whichever the
 * outcome.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import android.util.Log;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.interfaces.outside.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class FirmwareUpgradeProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "FirmwareUpgradeProgress，dataChange length"+value.length+"value="+Arrays.toString(value));

        // Without at least one byte after the header there is no result byte, so the frame is
        // ignored.
        if (value.length <= 12) return;
        getDehLength(value);
        byte[] response = new byte[value.length - 12];
        System.arraycopy(value, 12, response, 0, response.length);
        if(value[0] == 24) {//当前帧已加密
            CipherUtil.encrypt(response);
        }
        LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend 固件升级，完成后mdu数据：" + Arrays.toString(response));
        // Only the final payload byte decides the outcome; any earlier payload bytes are only
        // logged.
        final byte result = response[response.length - 1];
        LogUtil.e("firmwareUpgrade", Thread.currentThread().getName() + " upgrade complete!");
        post(new Runnable() {
            @Override
            public void run() {
                Log.e("ConnSensorManager", address + " SensorSend firmware upgrade " + (result == 0 ? "successfully!" : "failed!"));
                if (result == 0) {
                    // Each static listener is read once into a local, so the null check and the
                    // call use the same object even if the field is reassigned in between.
                    OnConnStateListener sOnConnStateListener = BaseSensorContext.sOnConnStateListener;
                    if (sOnConnStateListener != null)
                        sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.FirmwareUpgradeSuccessfully);
                    OnFirmwareUpgradeListener sOnFirmwareUpgradeListener = BaseSensorContext.sOnFirmwareUpgradeListener;
                    if (sOnFirmwareUpgradeListener != null)
                        sOnFirmwareUpgradeListener.upgradeSuccess();
                } else {
                    // On failure the reported connection state is Disconnect, not an
                    // upgrade-specific failure state.
                    OnConnStateListener sOnConnStateListener = BaseSensorContext.sOnConnStateListener;
                    if (sOnConnStateListener != null)
                        sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.Disconnect);
                    OnFirmwareUpgradeListener sOnFirmwareUpgradeListener = BaseSensorContext.sOnFirmwareUpgradeListener;
                    if (sOnFirmwareUpgradeListener != null)
                        sOnFirmwareUpgradeListener.upgradeFailed();
                }
                // Clearing the shared field means a later upgrade must register its listener
                // again; otherwise this listener would also receive the next upgrade's result.
                BaseSensorContext.sOnFirmwareUpgradeListener = null;
                // The result is reported first: the disconnect clears the upgrade listener.
                BaseSensorContext.disconnectSensor(address);
            }
        });
    }
}
