/*
 * Handles the sensor's reply to a firmware upgrade. It strips the 12-byte header, decrypts the
 * rest when the first byte is 0x18, and reads the last byte as the result, with 0 meaning success.
 * The outcome is posted to BaseSensorContext.sHandler. There the connection-state listener and the
 * upgrade listener are told in turn, each only if it is set, and then the sensor is disconnected.
 */
package com.valnora.sensorKit.progress;

import android.util.Log;

import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.ble.utils.AESUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

public class FirmwareUpgradeProgress extends ConnProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        // A value shorter than 12 bytes throws NegativeArraySizeException here. An unencrypted
        // value of exactly 12 bytes leaves an empty body, and reading its last byte below then
        // throws ArrayIndexOutOfBoundsException.
        byte[] bytes = new byte[value.length - 12];
        System.arraycopy(value, 12, bytes, 0, value.length - 12);
        if (value[0] == (byte) 0x18) {
            bytes = AESUtil.getInstance().decrypt(bytes);
        }
        LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend 固件升级，完成后mdu数据：" + Arrays.toString(bytes));
        // The result is kept in a final local so the posted Runnable can read it after this method
        // has returned.
        final byte result = bytes[bytes.length - 1];
        LogUtil.e("firmwareUpgrade", Thread.currentThread().getName() + " upgrade complete!");
        BaseSensorContext.sHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("ConnSensorManager",
                        address + " SensorSend firmware upgrade " + (result == 0 ? "successfully!" : "failed!"));
                if (result == 0) {
                    if (BaseSensorContext.sOnConnStateListener != null) {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address,
                                SensorConnectionState.FirmwareUpgradeSuccessfully);
                    }
                    if (BaseSensorContext.sOnFirmwareUpgradeListener != null) {
                        BaseSensorContext.sOnFirmwareUpgradeListener.upgradeSuccess();
                    }
                } else {
                    // Any nonzero result is reported as the Disconnect state, not as a separate
                    // failure state.
                    if (BaseSensorContext.sOnConnStateListener != null) {
                        BaseSensorContext.sOnConnStateListener.onUpdateConnState(address, SensorConnectionState.Disconnect);
                    }
                    if (BaseSensorContext.sOnFirmwareUpgradeListener != null) {
                        BaseSensorContext.sOnFirmwareUpgradeListener.upgradeFailed();
                    }
                }
                // The result is reported first: the disconnect clears the upgrade listener.
                BaseSensorContext.disconnectSensor(address);
            }
        });
    }

}
