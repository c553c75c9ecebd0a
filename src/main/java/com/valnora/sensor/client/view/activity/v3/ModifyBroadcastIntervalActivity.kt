/*
 * Edits two broadcast intervals for the sensor named by the "address" intent extra and sends them
 * through IndustrialHtV3ViewModel. onBindingReady sets mAddress before anything touches viewModel,
 * whose factory reads it. The fields start from the view model's current values, and the title
 * view acts as the save button. saveInterval checks both fields are non-empty and in range, then
 * hands setMultiBroadcastInterval and finish to executeTask.
 */
package com.valnora.sensor.client.view.activity.v3

import android.text.InputFilter
import android.view.View
import androidx.activity.viewModels
import app.ui.callback.ClickThrottleListener
import app.util.ToastUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseDbSensorActivity
import com.valnora.sensor.client.databinding.ActivitySetBroadcastIntervalBinding
import com.valnora.sensor.client.util.SectionFilter
import com.valnora.sensor.client.util.getViewModelFactory
import com.valnora.sensor.client.vm.IndustrialHtV3ViewModel

class ModifyBroadcastIntervalActivity :
    BaseDbSensorActivity<ActivitySetBroadcastIntervalBinding>(R.layout.activity_set_broadcast_interval) {

    private lateinit var mAddress: String
    /**
     * Created lazily; reading it before mAddress is set throws
     * UninitializedPropertyAccessException.
     */
    private val viewModel by viewModels<IndustrialHtV3ViewModel> { getViewModelFactory(mAddress) }
    /**
     * Accepted range for the start field, in seconds.
     */
    private val minHtInterval = 1
    private val maxHtInterval = 60
    /**
     * Accepted range for the end field, sent unchanged.
     */
    private val minInfoInterval = 100
    private val maxInfoInterval = 5000


    override fun onBindingReady() {
        super.onBindingReady()
        // A missing extra throws NullPointerException here.
        mAddress = intent.getStringExtra("address")!!
        binding.viewModel = viewModel
        setupToolbar()
        setupInputs()
        showCurrentIntervals()
    }

    private fun showCurrentIntervals() {
        // The HT frame interval is stored in milliseconds and shown in seconds
        binding.etValueStart.setText((viewModel.broadcastHtFrameInterval.get() / 1000).toString())
        binding.etValueEnd.setText(viewModel.broadcastDeviceInfoFrameInterval.get().toString())
    }

    private fun setupInputs() {
        // SectionFilter limits what can be typed; saveInterval still checks against the min and
        // max fields.
        binding.etValueStart.filters = arrayOf<InputFilter>(SectionFilter(1, 600))
        binding.etValueEnd.filters = arrayOf<InputFilter>(SectionFilter(100, 5000))
        binding.tvTitle.setOnClickListener(ClickThrottleListener { v -> onSaveClick(v) })
    }

    private fun onSaveClick(v: View) {
        saveInterval()
    }

    private fun setupToolbar() {
        val mToolbar = binding.toolbar
        setupToolbar(mToolbar)
    }

    private fun saveInterval() {
        var str: String
        if (binding.etValueStart.text.toString().isEmpty()) {
            str = getString(R.string.ht_interval_not_empty)
            ToastUtil.showToast(str)
            return
        }
        if (binding.etValueEnd.text.toString().isEmpty()) {
            str = getString(R.string.info_interval_not_empty)
            ToastUtil.showToast(str)
            return
        }
        // Example: start 5 and end 1000 pass both checks, and 5 is sent as 5000.
        val htInterval: Int = binding.etValueStart.text.toString().toInt()
        val infoInterval: Int = binding.etValueEnd.text.toString().toInt()
        if (htInterval < minHtInterval || htInterval > maxHtInterval) {
            val str =getString(R.string.ht_interval_is_invalid)
            ToastUtil.showToast(str)
            return
        } else if (infoInterval < minInfoInterval || infoInterval > maxInfoInterval) {
            val str = getString(R.string.info_interval_is_invalid)
            ToastUtil.showToast(str)
            return
        }
        // The HT interval is entered in seconds and sent in milliseconds
        executeTask(
            { viewModel.setMultiBroadcastInterval(htInterval * 1000, infoInterval) },
            { finish() }
        )
    }
}
