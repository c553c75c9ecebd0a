/*
 * Looks up a sensor by MAC address through the shared SensorMixManager and, as a lifecycle
 * observer, disconnects that address when its owner is destroyed.
 */
package com.valnora.sensor.client.model

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.valnora.sensor.ble.bean.SensorModule
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.mix.SensorMixManager

class AfterConnModel<T : SensorModule>(private val macAddress: String) : LifecycleObserver {

    private val mixManager = SensorMixManager.getInstance(SensorApp.instance)

    /**
     * Resolved once at construction; the cast to T is unchecked, so a wrong type shows up only
     * where device members are used.
     */
    val device: T = mixManager.getDeviceByAddress(macAddress) as T

    /**
     * Disconnects the device when the lifecycle owner is destroyed.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mixManager.disConnect(macAddress)
    }
}
