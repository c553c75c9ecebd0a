/*
 * Adds connection tracking to BaseSensorActivity: from onCreate the activity observes the app-wide
 * connection-state LiveData and finishes itself when the state becomes Disconnect or satisfies
 * isAtLeast(FirmwareUpgradeSuccessfully). A helper builds view models through a factory
 * constructed with a MAC address.
 */
package com.valnora.sensor.client.app

import android.os.Bundle
import android.util.Log
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util.ToastUtil
import com.valnora.sensor.ble.enums.SensorConnectionState
import com.valnora.sensor.client.R
import com.valnora.sensor.client.model2.ConnState
import com.valnora.sensor.client.vm.factory.AfterConnVMFactory

/**
 * Activity that tracks the sensor connection state and closes itself once the connection ends.
 */
abstract class BaseConnSensorActivity : BaseSensorActivity() {

    @CallSuper
    protected open fun observeConnState() {
        // Observing with this activity as owner delivers updates only while it is started and
        // removes the observer on destroy.
        SensorApp.instance.connStateLiveData.observe(this, ::forwardConnState)
    }

    private fun forwardConnState(it: ConnState) {
        onConnStateChange(it)
    }


    protected fun <T : ViewModel> createViewModel(
        modelClass: Class<T>,
        macAddress: String
    ): T {
        val factory = AfterConnVMFactory(macAddress)
        // The provider is scoped to this activity, so a second call with the same class returns
        // the existing instance and the factory's MAC address is used only on first creation.
        return ViewModelProvider(this, factory).get(modelClass)
    }

    protected open fun onConnStateChange(connState: ConnState) {
        Log.e("BaseConnSensorActivity","onConnStateChange ${javaClass.name} for $this, $connState")
        val state = connState.state
        when {
            state.isAtLeast(SensorConnectionState.FirmwareUpgradeSuccessfully) -> finish()
            state == SensorConnectionState.Disconnect -> {

                // The disconnected toast is shown only while resumed; in every other state the
                // activity still finishes, silently.
                if(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)){
                    ToastUtil.showToast(getString(R.string.disconnected))
                    finish()
                }else{
                    finish()
                }

            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate; overrides of observeConnState must call super or the default
        // finishing behaviour is lost.
        observeConnState()
    }
}
