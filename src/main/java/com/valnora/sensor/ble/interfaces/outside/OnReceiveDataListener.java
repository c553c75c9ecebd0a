package com.valnora.sensor.ble.interfaces.outside;

import java.util.List;

/**
 * Receives the records read from a device.
 */
public interface OnReceiveDataListener<T> {

    void receiverData(String macAddress, List<T> data);
}
