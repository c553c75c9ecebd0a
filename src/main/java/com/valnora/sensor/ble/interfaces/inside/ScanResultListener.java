package com.valnora.sensor.ble.interfaces.inside;

import android.bluetooth.BluetoothDevice;

/**
 * Receives every advertisement the scanners see.
 */
public interface ScanResultListener {

    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
}
