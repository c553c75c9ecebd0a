/*
 * Forwards connection-state changes from SensorMixManager into an UnPeekLiveData the caller
 * supplies. One ConnState instance is changed and posted again for every event, so observers get
 * the same object each time and should read its fields at once.
 */
package com.valnora.sensor.client.model

import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.valnora.sensor.ble.enums.SensorConnectionState
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.model2.ConnState
import com.valnora.sensor.mix.SensorMixManager

object ConnStateManager {

    /**
     * Starts with an empty address and Connecting until the first event overwrites both fields.
     */
    private val connState = ConnState("", SensorConnectionState.Connecting)

    private fun dispatchConnState(
        connStateLiveData: UnPeekLiveData<ConnState>,
        macAddress: String,
        state: SensorConnectionState
    ) {
        connState.macAddress = macAddress
        connState.state = state
        connStateLiveData.value = connState
    }

    fun observeConnState(connStateLiveData: UnPeekLiveData<ConnState>) {
        SensorMixManager.getInstance(SensorApp.instance)
            .setOnConnStateListener { _macAddress, _state ->
                dispatchConnState(connStateLiveData, _macAddress, _state)
            }
    }
}
