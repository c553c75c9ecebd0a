package com.valnora.sensor.ble.interfaces.outside;

import com.valnora.sensor.ble.enums.SensorConnectionState;

/**
 * Connection state changes of every device, called on the main thread.
 */
public interface OnConnStateListener {

    void onUpdateConnState(String macAddress, SensorConnectionState state);
}
