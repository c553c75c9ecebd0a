package com.valnora.sensor.ble.interfaces.outside;

import com.valnora.sensor.ble.bean.SensorModule;

import java.util.ArrayList;

/**
 * Receives the sensors found so far, once a second while scanning, on the main thread.
 */
public interface OnScanSensorResultListener {

    void onScanSensorResult(ArrayList<SensorModule> sensors);
}
