/*
 * Receives firmware upgrade progress as an int and then a final success or failure signal.
 */
package com.valnora.sensor.ble.interfaces.outside;

public interface OnFirmwareUpgradeListener {
    void updateProgress(int progress);

    void upgradeSuccess();

    void upgradeFailed();
}
