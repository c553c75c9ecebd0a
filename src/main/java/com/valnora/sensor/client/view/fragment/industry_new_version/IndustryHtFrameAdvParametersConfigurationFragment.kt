/*
 * Lets the user view and change a device's advertising interval and transmit power. On lazy load,
 * it copies the MAC argument into the activity-shared view model and queries the current
 * configuration, which fills the two seek bars. Moving a bar writes the chosen value back into
 * that held configuration object. The config button first asks for confirmation in a dialog, and
 * only on confirm is the held configuration sent through the view model, with a wait dialog around
 * the call and a toast for the result.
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
import com.rennotia.industry.bean.IndustryHtParametersConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class IndustryHtFrameAdvParametersConfigurationFragment : LazyFragment() {
    private lateinit var broadcastIntervalSeekBar: AppCompatSeekBar
    private lateinit var broadcastIntervalTv: AppCompatTextView
    private lateinit var broadcastPowerSeekBar: AppCompatSeekBar
    private lateinit var broadcastPowerTv: AppCompatTextView
    private lateinit var configBtn: AppCompatTextView
    /**
     * Null until the query returns a result; the seek bar listeners and uploadConfiguration only
     * change or send it once it is set.
     */
    private var configuration: IndustryHtParametersConfiguration? = null

    /**
     * Seek bar index i maps to i + 1 seconds, e.g. progress 9 shows 10 s.
     */
    private val intervalValues = (1..60).toList() // 单位：秒
    /**
     * Discrete transmit power steps in dBm; the seek bar index selects one, so index 6 is 0 dBm.
     */
    private val powerValues = listOf(-40, -20, -16, -12, -8, -4, 0, 4)

    private val viewModel: IndustryConnectViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_adv_parameters_configuration, container, false)
    }

    override fun onLazyLoad() {
        LogUtils.i("industryHt", "lazyInit")
        // The MAC is set first so the view model holds it before the query starts.
        loadMacKey()
        queryConfiguration()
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
        bindListeners()
    }

    /**
     * Stores the MAC on the activity-scoped view model, which other fragments of the same activity
     * share; with no arguments the stored value is left unchanged.
     */
    private fun loadMacKey() {
        arguments?.let {
            val mac = it.getString("mac_key")
            viewModel.mac = mac
        }
    }

    // 设置监听
    private fun bindListeners() {
        broadcastIntervalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val interval = intervalValues[progress]
                broadcastIntervalTv.text = "$interval s"
                // Stored in milliseconds, so 10 s becomes 10000.
                configuration?.advertisingInterval = interval * 1000
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        broadcastPowerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val power = powerValues[progress]
                broadcastPowerTv.text = "$power dBm"
                configuration?.txPower = power
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        configBtn.setOnClickListener(ClickThrottleListener { onConfigButtonClicked(it) })
    }

    private fun onConfigButtonClicked(view: View) {
        showConfigTipDialog()
    }

    //根据id 绑定视图
    private fun bindViews(view: View) {
        broadcastIntervalSeekBar = view.findViewById(R.id.adv_interval_seekbar)
        broadcastIntervalTv = view.findViewById(R.id.adv_interval_tv)
        broadcastPowerSeekBar = view.findViewById(R.id.adv_tx_power_seekbar)
        broadcastPowerTv = view.findViewById(R.id.adv_tx_power_tv)

        // 设置 SeekBar 的范围（索引 0 ~ 长度 - 1）
        broadcastIntervalSeekBar.max = intervalValues.last() - intervalValues.first()
        // With the interval max set above to 60 - 1 = 59, both bars span exactly the indices of
        // their lists; here the max is 8 - 1 = 7.
        broadcastPowerSeekBar.max = powerValues.size - 1

        configBtn = view.findViewById(R.id.config_btn)
    }

    //查询配置信息
    private fun queryConfiguration() {
        // Runs on the main thread since it touches views; the view model call suspends, and a null
        // response leaves the bars and the configuration as they were.
        lifecycleScope.launch(Dispatchers.Main) {
            val queryResponse = viewModel.queryIndustryHTFrameAdvertisingParametersConfiguration()
            queryResponse?.let {
                // Held before the bars move, so any listener call triggered by setting progress
                // updates this same object.
                configuration = it
                broadcastIntervalTv.text = "${it.advertisingInterval / 1000} s"
                // The device value is in milliseconds and is divided down to whole seconds before
                // lookup, e.g. 5000 gives 5, which is index 4.
                broadcastIntervalSeekBar.progress = intervalValues.indexOf(it.advertisingInterval / 1000)
                broadcastPowerTv.text = "${it.txPower} dBm"
                broadcastPowerSeekBar.progress = powerValues.indexOf(it.txPower)
            }
        }
    }

    private fun showConfigTipDialog() {
        // Upload happens only from the positive button; the negative button just closes the
        // dialog.
        DialogUtil.showCommonDialog(requireContext(), getString(R.string.alarm), getString(R.string.config_industru_ht_adv_parameters_message),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                uploadConfiguration()
            }, negativeAction = {
            it.dismiss()
        })
    }

    /**
     * Does nothing when no configuration was queried. The advertising content is passed back as it
     * was received; only the interval and power can be changed here.
     */
    fun uploadConfiguration() {
        configuration?.let {
            lifecycleScope.launch(Dispatchers.Main) {
                WaitDialogHelper.show()
                val result = viewModel.setIndustryHTFrameAdvertisingParametersConfiguration(it.advertisingInterval, it.txPower, it.advertisingContent)
                WaitDialogHelper.dismiss()
                // The wait dialog is already dismissed at this point, whichever toast follows.
                if (result) {
                    ToastUtils.showShort(getString(R.string.config_success))
                } else {
                    ToastUtils.showShort(getString(R.string.config_fail))
                }
            }
        }
    }
}
