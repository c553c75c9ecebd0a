/*
 * Lets the user view and change a radar's advertising interval and transmit power using two seek
 * bars. On lazy load, the fragment stores the MAC argument in the activity-scoped view model. It
 * then queries the current configuration, keeps it in the configuration field and moves the seek
 * bars to match. Each seek bar change writes its mapped value into that same object. Confirming
 * the dialog sends the object's interval and power to the view model and reports the outcome in a
 * toast. Views must be bound in onViewCreated before their listeners are set.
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
import com.melrelix.radar.bean.RadarMonitorAdvertisingParametersConfiguration
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.LazyFragment
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.RadarConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RadarFrameAdvParametersConfigurationFragment : LazyFragment() {

    /**
     * Scoped to the hosting activity, so the macAddress set here is seen by anything else that
     * uses the same activity's view model.
     */
    private val viewModel: RadarConnectViewModel by activityViewModels()

    private lateinit var broadcastIntervalSeekBar: AppCompatSeekBar
    private lateinit var broadcastIntervalTv: AppCompatTextView
    private lateinit var broadcastPowerSeekBar: AppCompatSeekBar
    private lateinit var broadcastPowerTv: AppCompatTextView
    private lateinit var configBtn: AppCompatTextView

    // Interval steps, each step is 50 ms
    private val intervalValues = (2..100).toList()
    /**
     * Transmit power choices in dBm; the power seek bar's progress is an index into this list, so
     * progress 0 is -40 and progress 7 is 4.
     */
    private val powerValues = listOf(-40, -20, -16, -12, -8, -4, 0, 4)

    /**
     * Null until the query returns a result; until then the seek bar listeners update only their
     * labels, and applyConfiguration does nothing.
     */
    private var configuration: RadarMonitorAdvertisingParametersConfiguration? = null

    private fun loadMacAddress() {
        arguments?.let {
            val macAddress = it.getString("mac_key")
            viewModel.macAddress = macAddress
        }
    }

    private fun setupListeners() {
        broadcastIntervalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is an index, and intervalValues[progress] equals progress + 2, so
                // progress 0 gives 100 ms and the maximum of 98 gives 5000 ms.
                val interval = intervalValues[progress] * 50
                broadcastIntervalTv.text = "$interval ms"
                configuration?.advertisingInterval = interval
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        broadcastPowerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val power = powerValues[progress]
                broadcastPowerTv.text = "$power dBm"
                configuration?.txPower = power
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        configBtn.setOnClickListener(ClickThrottleListener(this::onConfigClick))
    }

    private fun onConfigClick(view: View) {
        showConfigTipDialog()
    }

    private fun bindViews(view: View) {
        broadcastIntervalSeekBar = view.findViewById(R.id.adv_interval_seekbar)
        broadcastIntervalTv = view.findViewById(R.id.adv_interval_tv)
        broadcastPowerSeekBar = view.findViewById(R.id.adv_tx_power_seekbar)
        broadcastPowerTv = view.findViewById(R.id.adv_tx_power_tv)

        // 100 - 2 = 98, the last index of the 99-entry interval list, so every progress value maps
        // to a list entry.
        broadcastIntervalSeekBar.max = intervalValues.last() - intervalValues.first()
        // Gives indices 0 to 7 over the eight power levels.
        broadcastPowerSeekBar.max = powerValues.size - 1
        configBtn = view.findViewById(R.id.config_btn)
    }

    private fun queryConfiguration() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The view model's query suspends, and the UI updates below run on the main dispatcher
            // once it returns; a null result leaves the views and the configuration field
            // unchanged.
            val result = this@RadarFrameAdvParametersConfigurationFragment.viewModel.queryRadarFrameAdvertisingParametersConfiguration()
            result?.let {
                configuration = it
                broadcastIntervalTv.text = "${it.advertisingInterval} ms"
                // Reverses the listener mapping: 250 ms becomes step 5, which is index 3. Changing
                // progress can also fire onProgressChanged, which writes the same value back into
                // configuration.
                broadcastIntervalSeekBar.progress = intervalValues.indexOf(it.advertisingInterval / 50)
                broadcastPowerTv.text = "${it.txPower} dBm"
                broadcastPowerSeekBar.progress = powerValues.indexOf(it.txPower)
            }
        }
    }

    private fun showConfigTipDialog() {
        // Nothing is sent until the user confirms; the negative action only closes the dialog.
        DialogUtil.showCommonDialog(
            requireContext(),
            getString(R.string.alarm),
            getString(R.string.config_radar_adv_parameters_message),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                applyConfiguration()
            },
            negativeAction = { it.dismiss() }
        )
    }

    override fun onLazyLoad() {
        // Stores the MAC in the view model before the configuration query is started.
        loadMacAddress()
        queryConfiguration()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_radar_adv_parameters_configuration, container, false)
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
        bindViews(view)
        setupListeners()
    }

    fun applyConfiguration() {
        // The wait dialog stays up for the whole suspend call and is dismissed before the success
        // or failure toast is shown.
        configuration?.let { config ->
            lifecycleScope.launch(Dispatchers.Main) {
                WaitDialogHelper.show()
                val result = viewModel.setRadarFrameAdvertisingParametersConfiguration(config.advertisingInterval, config.txPower)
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
