/*
 * Connects RadarSensor devices via the RadarSensorBleManager instance with the application context
 * and MAC address, and disconnects by address alone.
 */
package com.valnora.sensor.client.control

import com.melrelix.radar.bean.RadarSensor
import com.melrelix.radar.manager.RadarSensorBleManager
import com.valnora.sensor.client.app.SensorApp

class RadarConnector {

    private val bleManager = RadarSensorBleManager.getInstance()
    fun connectSensor(radarSensor: RadarSensor) {
        bleManager.connect(SensorApp.instance,radarSensor.macAddress)
    }

    fun disconnectSensor(macAddress: String) {
        bleManager.disConnect(macAddress)
    }
}
