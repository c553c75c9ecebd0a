/*
 * Wraps SensorMixManager for one device at a time: connectDevice stores the module, and
 * disconnectDevice and sendPassword address it by its MAC address.
 */
package com.valnora.sensor.client.control

import com.valnora.sensor.ble.bean.SensorModule
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.mix.SensorMixManager

class DeviceConnector {
    /**
     * Set only by connectDevice; calling either other method before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var device: SensorModule
    private val mixManager = SensorMixManager.getInstance(SensorApp.instance)
    fun connectDevice(sensorModule: SensorModule) {
        device = sensorModule
        mixManager.connect(device)
    }

    fun disconnectDevice() {
        mixManager.disConnect(device.getMacAddress())
    }

    fun sendPassword(password:String) {
        mixManager.sendPassword(device.getMacAddress(),password)
    }
}
