/*
 * Pairs a device MAC address with its connection state; both fields are mutable.
 */
package com.valnora.sensor.client.model2

import com.valnora.sensor.ble.enums.SensorConnectionState

data class ConnState(var macAddress: String, var state: SensorConnectionState)
