/*
 * Lets the user edit the alarm thresholds of the connected sensor named by the "address" intent
 * extra. Each of three rows opens a value-selection dialog from DialogUtil. The dialog's callback
 * rescales the two picked values and hands them to the view model inside executeTask. The
 * connected sensor's type decides whether the dialogs treat it as dual-temperature and whether the
 * humidity row is hidden.
 */
package com.valnora.sensor.client.view.activity.v3

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import app.ui.callback.ClickThrottleListener
import app.util.log
import com.valnora.sensor.ble.manager.BaseSensorContext
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseDbSensorActivity
import com.valnora.sensor.client.databinding.ActivityHtAlarmSettingBinding
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.IndustrialHtV3ViewModel
import com.valnora.sensor.client.vm.factory.AfterConnVMFactory

class HtAlarmSettingActivity : BaseDbSensorActivity<ActivityHtAlarmSettingBinding>(
	R.layout.activity_ht_alarm_setting
),
	View.OnClickListener {
	private lateinit var mAddress: String
	private var hasDualTemp = false
	/**
	 * Created lazily on first access, so mAddress must be assigned before anything reads
	 * viewModel.
	 */
	private val viewModel by viewModels<IndustrialHtV3ViewModel> { AfterConnVMFactory(mAddress) }

	override fun onBindingReady() {
		// Must run before the next line, because binding.viewModel triggers the lazy view model
		// creation that reads mAddress. A missing extra, or an address absent from connectedMap
		// below, throws here.
		mAddress = intent.getStringExtra("address")!!
		binding.viewModel = viewModel
		findViewById<TextView>(R.id.tv_title).text = getString(R.string.ht_alarm_setting)
		val toolBar = findViewById<Toolbar>(R.id.toolbar)
		setupToolbar(toolBar)
		// Each row is wrapped in ClickThrottleListener, and onClick picks the action by view id.
		binding.llAlarmTemperature1.setOnClickListener(ClickThrottleListener(this))
		binding.llAlarmTemperature2.setOnClickListener(ClickThrottleListener(this))
		binding.llAlarmHumidity.setOnClickListener(ClickThrottleListener(this))
		// Passed to every dialog. It is true only for sensor types 33 and 34.
		hasDualTemp =
			BaseSensorContext.connectedMap[mAddress]!!.type == 34 ||BaseSensorContext.connectedMap[mAddress]!!.type == 33
		// Sensor type 34 has no humidity alarm row
		if (BaseSensorContext.connectedMap[mAddress]!!.type == 34){
			findViewById<LinearLayout>(R.id.ll_alarm_humidity).visibility = View.GONE
		}
		log("HtAlarmSettingActivity", viewModel.sensor.toString())
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.ll_alarm_temperature1 -> {
				// The current isAlarmTemp1st flag is passed back unchanged, so only the thresholds
				// change. For example, first=2550 becomes 25.5f.
				DialogUtil.createIndustrialSelectAlarmValueDialog(true, 1,hasDualTemp, this, viewModel.sensor, { first, second ->
					log("HtAlarmSettingActivity", "first=$first,second=$second")
					executeTask(
						task = {
							viewModel.modifyTemperatureAlarm1(
								viewModel.sensor.isAlarmTemp1st, (first / 100f), (second / 100f)
							)
						})
				}).show(supportFragmentManager, "temperature select alarm")
			}

			R.id.ll_alarm_temperature2 -> {
				DialogUtil.createIndustrialSelectAlarmValueDialog(true, 2,hasDualTemp, this, viewModel.sensor, { first, second ->
					log("HtAlarmSettingActivity", "first=$first,second=$second")
					executeTask(
						task = {
							viewModel.modifyTemperatureAlarm2(
								viewModel.sensor.isAlarmTemp2nd, (first / 100f), (second / 100f)
							)
						})
				}).show(supportFragmentManager, "temperature select alarm")
			}

			// Values are converted to Int after dividing, so the fraction is truncated: 4550
			// becomes 45, not 45.5.
			R.id.ll_alarm_humidity -> {
				// Dialog values are scaled by 100
				DialogUtil.createIndustrialSelectAlarmValueDialog(false, 2,hasDualTemp, this, viewModel.sensor, { first, second ->
					executeTask(
						task = {
							viewModel.modifyHumidityAlarm(
								viewModel.sensor.isAlarmHumidity, (first / 100f).toInt(), (second / 100f).toInt()
							)
						})
				}).show(supportFragmentManager, "humidity select alarm")
			}

		}
	}
}
