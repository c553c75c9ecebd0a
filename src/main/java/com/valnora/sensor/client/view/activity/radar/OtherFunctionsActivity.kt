/*
 * Lets the user send a self-learning command to a radar sensor, and closes the screen once the
 * sensor disconnects. onViewsReady stores the MAC from the intent on the view model, sets up the
 * toolbar and the button, then starts observing the view model's connection state. A tap opens a
 * confirm dialog. Confirming launches a coroutine that shows a wait dialog while the view model's
 * suspend call runs, then shows a toast on success or a retry dialog on failure. The connection
 * observer is removed in onDestroy.
 */
package com.valnora.sensor.client.view.activity.radar

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.ui.callback.ClickThrottleListener
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.melrelix.radar.enums.MSensorConnectionState
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.RadarConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OtherFunctionsActivity : BaseSensorActivity() {

    private val viewModel by viewModels<RadarConnectViewModel>()
    private lateinit var startSelfLearnView: AppCompatTextView

    /**
     * Held in a field so that onDestroy can pass this same instance to removeObserver; a new
     * lambda there would not match the registered one.
     */
    private val connectionObserver = Observer<MSensorConnectionState> { onConnectionStateChanged(it) }

    override fun getLayoutResId(): Int = R.layout.activity_other_functions

    override fun onDestroy() {
        super.onDestroy()
        unobserveConnectionState()
    }

    override fun onViewsReady() {
        super.onViewsReady()
        loadMacFromIntent()
        setupToolbar()
        // Must run before bindStartSelfLearnClick, which reads the lateinit field and would throw
        // UninitializedPropertyAccessException if it were not yet assigned.
        findStartSelfLearnView()
        bindStartSelfLearnClick()
        observeConnectionState()
    }

    private fun showStartSelfLearnTipDialog() {
        DialogUtil.showCommonDialog(
            this,
            getString(R.string.alarm),
            getString(R.string.send_self_learning_cmd),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                commitStartSelfLearnCMD()
            },
            negativeAction = { it.dismiss() }
        )
    }

    /**
     * The coroutine runs on the main dispatcher, so the dialog and toast calls stay on the UI
     * thread. Because it is tied to lifecycleScope, it is cancelled when the activity is
     * destroyed.
     */
    private fun commitStartSelfLearnCMD() {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            // If the call throws, the finally block still dismisses the dialog, but the exception
            // leaves the coroutine, so neither the toast nor the fail dialog appears.
            val result = try {
                viewModel.openRadarSelfLearning()
            } finally {
                // Dismissed only after the suspend call returns, throws or is cancelled, so the
                // wait dialog covers the whole request.
                WaitDialogHelper.dismiss()
            }
            LogUtils.i("openRadarSelfLearning result=$result")
            // On false, the fail dialog's positive button calls this method again, so the user can
            // retry as many times as they like.
            if (result) {
                ToastUtils.showShort(getString(R.string.send_self_learning_success))
            } else {
                showStartSelfLearnFailDialog()
            }
        }
    }

    private fun showStartSelfLearnFailDialog() {
        DialogUtil.showCommonDialog(
            this,
            getString(R.string.alarm),
            getString(R.string.send_self_learning_fail),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                commitStartSelfLearnCMD()
            },
            negativeAction = { it.dismiss() }
        )
    }

    private fun onConnectionStateChanged(state: MSensorConnectionState?) {
        // Only Disconnect leads to an action. The other listed states are just logged, and null or
        // unlisted states are ignored.
        when (state) {
            MSensorConnectionState.ConnectComplete -> {
                Log.e("connectionListener", "ConnectionState.Connect_Complete")
            }
            MSensorConnectionState.Connected -> {
                Log.e("connectionListener", "ConnectionState.Connected")
            }
            MSensorConnectionState.Connecting -> {
                Log.e("connectionListener", "ConnectionState.Connecting")
            }
            MSensorConnectionState.Disconnect -> {
                Log.e("connectionListener", "ConnectionState.Disconnect")
                // Close the screen shortly after the device disconnects
                lifecycleScope.launch(Dispatchers.Main) {
                    // Each Disconnect emission starts its own 2000 ms delayed finish. If the
                    // activity is destroyed first, lifecycleScope cancels the wait.
                    delay(2000)
                    finishWithResult()
                }
            }
            else -> { }
        }
    }

    private fun finishWithResult() {
        // The caller receives RESULT_OK with no data intent.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun loadMacFromIntent() {
        // If "mac_key" is missing, getStringExtra returns null and macAddress becomes null.
        intent?.let {
            viewModel.macAddress = it.getStringExtra("mac_key")
        }
    }

    private fun bindStartSelfLearnClick() {
        startSelfLearnView.setOnClickListener(ClickThrottleListener { onStartSelfLearnClick(it) })
    }

    private fun onStartSelfLearnClick(view: View) {
        showStartSelfLearnTipDialog()
    }

    private fun observeConnectionState() {
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionObserver)
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val titleTv: TextView = findViewById(R.id.tv_title)
        titleTv.text = getString(R.string.device_title_radar_2)
        // This calls the base class overload that takes a Toolbar, not this no-argument method, so
        // it does not recurse.
        setupToolbar(toolbar)
    }

    private fun findStartSelfLearnView() {
        startSelfLearnView = findViewById(R.id.start_self_learn)
    }

    private fun unobserveConnectionState() {
        viewModel.connectionState.removeObserver(connectionObserver)
    }
}
