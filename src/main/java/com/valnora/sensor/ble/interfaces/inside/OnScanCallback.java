/*
 * Starts a scan that reports found sensors to a listener, and stops it.
 */
package com.valnora.sensor.ble.interfaces.inside;

import com.valnora.sensor.ble.interfaces.outside.OnScanSensorResultListener;

/**
 * Scan operations.
 */
public interface OnScanCallback {

    void startScan(OnScanSensorResultListener listener);

    void stopScan();
}
