/*
 * Connection operations: connect a SensorModule, disconnect by MAC, register a connection state
 * listener, and send hexPassword to a MAC.
 */
package com.valnora.sensor.ble.interfaces.inside;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.interfaces.outside.OnConnStateListener;

public interface BaseConnCallback {

    void connect(SensorModule sensorModule);

    void disConnect(String macAddress);

    void setOnConnStateListener(OnConnStateListener listener);

    void sendPassword(String mac, String hexPassword);
}
