/*
 * Connects IndustrialHtSensor devices through the IndustrySensorBleManager instance, passing the
 * application context and the sensor's MAC address; disconnecting needs only the address.
 */
package com.valnora.sensor.client.control

import com.valnora.sensor.client.app.SensorApp
import com.rennotia.industry.bean.IndustrialHtSensor
import com.rennotia.industry.manager.IndustrySensorBleManager

class IndustryConnector {
    private val bleManager = IndustrySensorBleManager.getInstance()
    fun connectSensor(industrialHtSensor: IndustrialHtSensor) {
        bleManager.connect(SensorApp.instance,industrialHtSensor.macAddress)
    }

    fun disconnectSensor(macAddress: String) {
        bleManager.disConnect(macAddress)
    }
}
