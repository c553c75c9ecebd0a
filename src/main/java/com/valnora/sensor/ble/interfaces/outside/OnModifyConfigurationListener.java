package com.valnora.sensor.ble.interfaces.outside;

/**
 * Result of a command that changes the device: true when the device reported success.
 */
public interface OnModifyConfigurationListener {

    void onModifyResult(boolean success);
}
