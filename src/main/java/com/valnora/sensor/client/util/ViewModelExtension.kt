/*
 * Keeps one cached AfterConnVMFactory at file level and returns it again while callers ask for the
 * same MAC address.
 */
package com.valnora.sensor.client.util

import com.valnora.sensor.client.vm.factory.AfterConnVMFactory

private var macAddressViewModelFactory: AfterConnVMFactory? = null


/**
 * 传递macAddress
 */
fun getViewModelFactory(macAddress: String): AfterConnVMFactory {
    return if (macAddressViewModelFactory != null && macAddressViewModelFactory!!.getMacAddress() == macAddress) {
        macAddressViewModelFactory!!
    } else {
        // A different address replaces the cache, so only the most recent factory is kept.
        macAddressViewModelFactory = AfterConnVMFactory(macAddress)
        return macAddressViewModelFactory!!
    }
}
