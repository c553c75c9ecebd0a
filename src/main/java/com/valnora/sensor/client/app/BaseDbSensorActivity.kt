/*
 * Sets its content through DataBinding in onCreate, then sets up the status bar, calls the
 * onBindingReady hook and starts observing the app-wide connection state. The activity finishes
 * when that state becomes Disconnect or satisfies isAtLeast(FirmwareUpgradeSuccessfully).
 * executeTask runs a suspending task off the main thread and reports its boolean result with a
 * success or failure toast.
 */
package com.valnora.sensor.client.app

import android.os.Bundle
import android.util.Log
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.util.ToastUtil
import app.util.logForActivity
import com.melrelix.common.base.BaseActivity
import com.valnora.sensor.ble.enums.SensorConnectionState
import com.valnora.sensor.client.R
import com.valnora.sensor.client.model2.ConnState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sensor activity that uses DataBinding for its content layout.
 */
abstract class BaseDbSensorActivity<T : ViewDataBinding>(
    @LayoutRes private val contentLayoutId: Int
) : BaseActivity() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: T

    protected fun executeTask(
        task: suspend () -> Boolean,
        success: () -> Unit = {},
        failed: () -> Unit = {}
    ) {
        // Launched in lifecycleScope, so the coroutine is cancelled on destroy and neither toast
        // nor callback runs after that.
        lifecycleScope.launch(Dispatchers.Main) {
            // The task runs on the IO dispatcher; execution then resumes on Main, where the toasts
            // and callbacks are safe to touch views.
            val result = withContext(Dispatchers.IO) {
                task()
            }
            logForActivity("executeTask,task result=$result")
            // True shows the modify-success toast, then calls success; false shows modify-failure,
            // then calls failed.
            if (result) {
                ToastUtil.showToast(getString(R.string.modify_success))
                success()
            } else {
                ToastUtil.showToast(getString(R.string.modify_failure))
                failed()
            }
        }
    }

    /**
     * Called once binding and the status bar are ready, so overrides can use binding.
     */
    protected open fun onBindingReady() {}

    @CallSuper
    protected open fun observeConnState() {
        SensorApp.instance.connStateLiveData.observe(this, ::forwardConnState)
    }

    private fun forwardConnState(it: ConnState) {
        onConnStateChange(it)
    }

    protected open fun onConnStateChange(connState: ConnState) {
        Log.e("tetetetete","onConnStateChange ${javaClass.name} for $this, $connState")
        val state = connState.state
        when {
            state.isAtLeast(SensorConnectionState.FirmwareUpgradeSuccessfully) -> finish()
            state == SensorConnectionState.Disconnect -> {

                // The disconnected toast appears only while resumed; otherwise the activity
                // finishes without it.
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
        // Must precede onBindingReady and observeConnState so their overrides can safely read
        // binding.
        binding = DataBindingUtil.setContentView(this,contentLayoutId)
        initStatusBar()
        onBindingReady()
        observeConnState()
    }
}
