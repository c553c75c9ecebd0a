package com.valnora.sensor.client.vm.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the view models of a connected sensor, each of which takes the sensor's MAC address.
 */
class AfterConnVMFactory(private val macAddress: String) : ViewModelProvider.Factory {

    fun getMacAddress(): String = macAddress

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(String::class.java).newInstance(macAddress)
}
