/*
 * Handles the final firmware-upgrade reply. The payload after the 12-byte header goes through
 * CipherUtil.encrypt when byte 0 is 0x18, and its last byte decides the outcome. A 0 reports
 * FirmwareUpgradeSuccessfully and upgradeSuccess; anything else reports Disconnect and
 * upgradeFailed. On both paths the posted Runnable then clears the upgrade listener and
 * disconnects the sensor.
 */
package com.valnora.sensor.blev3.progress;

import android.util.Log;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.interfaces.outside.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class FirmwareUpgradeProgress extends NotifyProgress {

    @Override
    protected void dataChange(final String address, byte[] data) {
        byte[] bytes = new byte[data.length - 12];
        System.arraycopy(data, 12, bytes, 0, bytes.length);
        if (data[0] == 0x18) {
            CipherUtil.encrypt(bytes);
        }
        LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend 固件升级，完成后mdu数据：" + Arrays.toString(bytes));
        // handleData passes only frames longer than 12 bytes, so this index is at least 0.
        final byte result = bytes[bytes.length - 1];
        LogUtil.e("firmwareUpgrade", Thread.currentThread().getName() + " upgrade complete!");

        post(new Runnable() {
            @Override
            public void run() {
                Log.e("ConnSensorManager", address + " SensorSend firmware upgrade " + (result == 0x00 ? "successfully!" : "failed!"));
                // Example: a payload ending in 0x00 takes the success branch; one ending in 0x01
                // reports Disconnect even though disconnectSensor has not run yet.
                if (result == 0x00) {
                    // Each static listener is copied to a local first, so the null check and the
                    // call use the same reference.
                    OnConnStateListener connStateListener = BaseSensorContext.sOnConnStateListener;
                    if (connStateListener != null) {
                        connStateListener.onUpdateConnState(address, SensorConnectionState.FirmwareUpgradeSuccessfully);
                    }
                    OnFirmwareUpgradeListener firmwareUpgradeListener = BaseSensorContext.sOnFirmwareUpgradeListener;
                    if (firmwareUpgradeListener != null) {
                        firmwareUpgradeListener.upgradeSuccess();
                    }
                } else {
                    OnConnStateListener connStateListener = BaseSensorContext.sOnConnStateListener;
                    if (connStateListener != null) {
                        connStateListener.onUpdateConnState(address, SensorConnectionState.Disconnect);
                    }
                    OnFirmwareUpgradeListener firmwareUpgradeListener = BaseSensorContext.sOnFirmwareUpgradeListener;
                    if (firmwareUpgradeListener != null) {
                        firmwareUpgradeListener.upgradeFailed();
                    }
                }
                // Cleared on both outcomes after being called, so this reply is the only result
                // that listener receives.
                BaseSensorContext.sOnFirmwareUpgradeListener = null;
                // The result is reported first: the disconnect clears the upgrade listener.
                BaseSensorContext.disconnectSensor(address);
            }
        });
    }
}
