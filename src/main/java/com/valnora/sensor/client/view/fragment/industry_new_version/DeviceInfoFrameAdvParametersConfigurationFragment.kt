/*
 * Shows and edits two advertising settings of a device's info frame, interval and transmit power,
 * each picked on a seek bar from a fixed list. On lazy load it stores the MAC argument on the view
 * model and queries the current settings, which become the held configuration and move both bars.
 * Bar changes then write straight into that held object, and the config button, after a confirm
 * dialog, sends its interval and power through the view model. Until a query returns a
 * configuration, bar moves only update the labels and sending does nothing.
 */
package com.valnora.sensor.client.view.fragment.industry_new_version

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
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.LazyFragment
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.IndustryConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设备信息帧广播参数配置
 */
class DeviceInfoFrameAdvParametersConfigurationFragment : LazyFragment() {
    /**
     * Scoped to the host activity, so its state is shared with other fragments of that activity.
     */
    private val viewModel by activityViewModels<IndustryConnectViewModel>()
    /**
     * Interval steps in hundreds of milliseconds: bar progress p maps to intervalOptions[p] * 100,
     * so 0 gives 100 ms and 49 gives 5000 ms.
     */
    private val intervalOptions = (1..50).toList()
    /**
     * Allowed transmit powers in dBm; bar progress is an index into this list.
     */
    private val powerOptions = listOf(-40, -20, -16, -12, -8, -4, 0, 4)

    private lateinit var broadcastIntervalSeekBar: AppCompatSeekBar
    private lateinit var broadcastIntervalTv: AppCompatTextView
    private lateinit var broadcastPowerSeekBar: AppCompatSeekBar
    private lateinit var broadcastPowerTv: AppCompatTextView
    private lateinit var configBtn: AppCompatTextView

    /**
     * Null until a query returns a result; the listeners and the send step use it only when set.
     */
    private var configuration: DeviceInfoAdvertisingParametersConfiguration? = null

    private fun loadMacAddress() {
        // With no arguments the view model's mac is left as is; a missing key stores null.
        arguments?.let { arg ->
            val mac = arg.getString("mac_key")
            viewModel.mac = mac
        }
    }

    private fun bindListeners() {
        broadcastIntervalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Example: progress 9 picks 10, shown and stored as 1000 ms.
                val realIntervalValue = intervalOptions[progress] * 100
                broadcastIntervalTv.text = "$realIntervalValue ms"
                // Also fires when the query sets progress in code, so the stored value is
                // rewritten to the bar's step, e.g. 1050 ms becomes 1000 ms when the bar actually
                // moves.
                configuration?.advertisingInterval = realIntervalValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        broadcastPowerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Example: progress 0 gives -40 dBm, progress 7 gives 4 dBm.
                val realPowerValue = powerOptions[progress]
                broadcastPowerTv.text = "$realPowerValue dBm"
                configuration?.txPower = realPowerValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        configBtn.setOnClickListener(ClickThrottleListener {
            // Nothing is sent here; sending waits for the dialog's confirm.
            showConfigTipDialog()
        })
    }

    private fun bindViews(v: View) {
        broadcastIntervalSeekBar = v.findViewById(R.id.adv_interval_seekbar)
        broadcastIntervalTv = v.findViewById(R.id.adv_interval_tv)
        broadcastPowerSeekBar = v.findViewById(R.id.adv_tx_power_seekbar)
        broadcastPowerTv = v.findViewById(R.id.adv_tx_power_tv)
        // 50 - 1 = 49, so progress 0..49 covers every intervalOptions index; this holds only while
        // the list runs consecutively from 1.
        broadcastIntervalSeekBar.max = intervalOptions.last() - intervalOptions.first()
        // Eight powers give max 7, the last index.
        broadcastPowerSeekBar.max = powerOptions.size - 1
        configBtn = v.findViewById(R.id.config_btn)
    }

    private fun queryDeviceInfoFrameAdvertisingParametersConfiguration() {
        // On the main thread, so the result can go into views directly after the suspend call.
        lifecycleScope.launch(Dispatchers.Main) {
            val configuration =
                viewModel.queryDeviceInfoFrameAdvertisingParametersConfiguration()
            if (configuration != null) {
                // Assigned before the bars move so the listeners, fired by the progress changes,
                // write into this new object.
                this@DeviceInfoFrameAdvParametersConfigurationFragment.configuration = configuration
                broadcastIntervalTv.text = "${configuration.advertisingInterval} ms"
                // Integer division maps milliseconds back to a step, e.g. 2000 gives 20, index 19.
                val indexInterval = intervalOptions.indexOf(configuration.advertisingInterval / 100)
                broadcastIntervalSeekBar.progress = indexInterval
                broadcastPowerTv.text = "${configuration.txPower} dBm"
                val indexPower = powerOptions.indexOf(configuration.txPower)
                broadcastPowerSeekBar.progress = indexPower
            }
        }
    }

    private fun showConfigTipDialog() {
        val cxt = requireContext()
        DialogUtil.showCommonDialog(
            cxt,
            getString(R.string.alarm),
            getString(R.string.config_device_info_adv_parameters_message),
            false,
            null,
            { _, dialog ->
                run {
                    // Confirm closes the dialog, then sends; cancel only closes it.
                    dialog.dismiss()
                    setDeviceInfoFrameAdvertisingParametersConfiguration()
                }
            },
            null,
            { dialog ->
                run {
                    dialog.dismiss()
                }
            },
        )
    }

    override fun onLazyLoad() {
        LogUtils.i("deviceinfo", "lazyInit")
        // The MAC is set first, then the query starts.
        loadMacAddress()
        queryDeviceInfoFrameAdvertisingParametersConfiguration()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_adv_parameters_configuration, container, false)
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d("onPause")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before listeners, which use the lateinit fields.
        bindViews(view)
        bindListeners()
    }

    fun setDeviceInfoFrameAdvertisingParametersConfiguration() {
        // Without a queried configuration nothing is sent.
        val configuration = this.configuration ?: return
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val success = viewModel.setDeviceInfoFrameAdvertisingParametersConfiguration(
                advertisingInterval = configuration.advertisingInterval,
                txPower = configuration.txPower,
            )
            // Dismissed before the result toast is shown.
            WaitDialogHelper.dismiss()
            if (success) {
                ToastUtils.showShort(getString(R.string.config_success))
            } else {
                ToastUtils.showShort(getString(R.string.config_fail))
            }
        }
    }
}
