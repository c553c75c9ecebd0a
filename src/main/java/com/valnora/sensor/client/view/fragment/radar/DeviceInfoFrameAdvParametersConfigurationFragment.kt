/*
 * Shows and edits a radar device's advertising interval and transmit power with two seek bars,
 * backed by the activity-scoped RadarConnectViewModel. When the view is created, the views are
 * bound and the listeners attached. On lazy load, the MAC argument is put on the view model and
 * the current settings are queried. A successful query stores them in configuration, which the
 * seek bar listeners then change. The config button asks for confirmation before sending
 * configuration back through the view model. Until a query succeeds, configuration is null, so
 * moving a slider only changes its label and confirming sends nothing.
 */
package com.valnora.sensor.client.view.fragment.radar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.ui.callback.ClickThrottleListener
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.LazyFragment
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.RadarConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceInfoFrameAdvParametersConfigurationFragment : LazyFragment() {

    private lateinit var broadcastIntervalSeekBar: AppCompatSeekBar
    private lateinit var broadcastIntervalTv: AppCompatTextView
    /**
     * Interval steps in units of 100 ms: index 0 is 100 ms and index 49 is 5000 ms.
     */
    private val intervalOptions = (1..50).toList()
    /**
     * Allowed transmit powers in dBm; the power seek bar's progress is an index into this list.
     */
    private val powerOptions = listOf(-40, -20, -16, -12, -8, -4, 0, 4)
    private lateinit var broadcastPowerSeekBar: AppCompatSeekBar
    private lateinit var broadcastPowerTv: AppCompatTextView
    private lateinit var configBtn: AppCompatTextView

    /**
     * Last settings read from the device, edited in place by the seek bars; null until a query
     * returns a result.
     */
    private var configuration: DeviceInfoAdvertisingParametersConfiguration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_radar_adv_parameters_configuration, container, false)
    }

    /**
     * Shared with the hosting activity, so the MAC set here is seen by other users of the same
     * view model.
     */
    private val viewModel by activityViewModels<RadarConnectViewModel>()

    /**
     * Copies the "mac_key" argument onto the view model, including null when the key is absent;
     * does nothing if the fragment has no arguments.
     */
    private fun applyMacArgument() {
        arguments?.also {
            val mac = it.getString("mac_key")
            viewModel.macAddress = mac
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d("onPause")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
    }

    override fun onLazyLoad() {
        LogUtils.i("deviceinfo", "lazyInit")
        // The MAC is set before querying.
        applyMacArgument()
        queryAdvertisingParameters()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupListeners()
    }

    private fun setupListeners() {
        broadcastIntervalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 14 gives intervalOptions[14] = 15, shown and stored as 1500 ms.
                val value = intervalOptions[progress] * 100
                broadcastIntervalTv.text = "${value} ms"
                configuration?.advertisingInterval = value
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        broadcastPowerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 3 gives -12 dBm.
                val value = powerOptions[progress]
                broadcastPowerTv.text = "${value} dBm"
                configuration?.txPower = value
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Clicks pass through ClickThrottleListener before reaching onConfigClicked.
        configBtn.setOnClickListener(ClickThrottleListener { onConfigClicked(it) })
    }

    private fun onConfigClicked(view: View?) {
        showConfigTipDialog()
    }

    private fun bindViews(view: View) {
        broadcastIntervalSeekBar = view.findViewById(R.id.adv_interval_seekbar)
        broadcastIntervalTv = view.findViewById(R.id.adv_interval_tv)
        broadcastPowerSeekBar = view.findViewById(R.id.adv_tx_power_seekbar)
        broadcastPowerTv = view.findViewById(R.id.adv_tx_power_tv)

        // 50 - 1 = 49, so progress 0..49 covers every index of intervalOptions.
        broadcastIntervalSeekBar.max = intervalOptions.last() - intervalOptions.first()
        // Max 7 matches the eight power values.
        broadcastPowerSeekBar.max = powerOptions.size - 1

        configBtn = view.findViewById(R.id.config_btn)
    }

    private fun queryAdvertisingParameters() {
        lifecycleScope.launch(Dispatchers.Main) {
            val result = viewModel.queryDeviceInfoFrameAdvertisingParametersConfiguration()
            // A null result leaves the labels, seek bars and configuration unchanged.
            if (result == null) {
                return@launch
            }
            // This is assigned before progress is set. A progress change calls the listener, which
            // writes the list value back into this object. For example, 1550 ms maps to 15, index
            // 14, and is stored as 1500.
            configuration = result
            broadcastIntervalTv.text = "${result.advertisingInterval} ms"
            // Integer division drops anything below 100 ms: 1500 / 100 = 15, index 14.
            broadcastIntervalSeekBar.progress = intervalOptions.indexOf(result.advertisingInterval / 100)
            broadcastPowerTv.text = "${result.txPower} dBm"
            broadcastPowerSeekBar.progress = powerOptions.indexOf(result.txPower)
        }
    }

    /**
     * Sending only happens from the positive button, after the dialog is dismissed.
     */
    private fun showConfigTipDialog() {
        DialogUtil.showCommonDialog(
            context = requireContext(),
            title = getString(R.string.alarm),
            content = getString(R.string.config_device_info_adv_parameters_message),
            positiveAction = { v, dialog ->
                dialog.dismiss()
                setAdvertisingParameters()
            },
            negativeAction = {
                it.dismiss()
            }
        )
    }

    fun setAdvertisingParameters() {
        // Without a queried configuration, nothing is sent and no toast appears.
        configuration?.let {
            lifecycleScope.launch(Dispatchers.Main) {
                WaitDialogHelper.show()
                val result = viewModel.setDeviceInfoFrameAdvertisingParametersConfiguration(it.advertisingInterval, it.txPower)
                // The wait dialog is dismissed before the success or failure toast is shown.
                WaitDialogHelper.dismiss()
                if (result) {
                    ToastUtils.showShort(getString(R.string.config_success))
                } else {
                    ToastUtils.showShort(getString(R.string.config_fail))
                }
            }
        }
    }
}
