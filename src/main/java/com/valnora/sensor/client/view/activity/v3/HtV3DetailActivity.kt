/*
 * Detail screen for a V3 humidity-temperature sensor, built on BaseHtDetailActivity. The export
 * button runs the view model's history export in a coroutine and shows the resulting file path in
 * a dialog. Each resume refreshes the title from the database. It also redraws the chart's alarm
 * limit lines from the sensor module's current thresholds.
 */
package com.valnora.sensor.client.view.activity.v3

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import app.ui.callback.ClickThrottleListener
import app.ui.callback.RequestCallback
import app.util.ToastUtil
import com.melrelix.common.fragment.MessageDialogFragment
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.ble.utils.NumberUtil
import com.valnora.sensor.blev3.bean.HtSensorV3Module
import com.valnora.sensor.client.R
import com.valnora.sensor.client.db.HtV3SensorDbUtil
import com.valnora.sensor.client.util.ChartV3Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HtV3DetailActivity : BaseHtDetailActivity() {
	override fun onViewsReady() {
		super.onViewsReady()
		findViewById<TextView>(R.id.tv_export_data).setOnClickListener(ClickThrottleListener {
			// Export is refused while disconnected, before any progress indicator is shown.
			if (isDisconnected) {
				ToastUtil.showToast(getString(R.string.disconnected))
				return@ClickThrottleListener
			}
			lifecycleScope.launch(Dispatchers.Main) {
				mHud.show()
				// Suspends on the main-thread coroutine, and the progress indicator stays visible
				// until it returns.
				val exportHistoryData = viewModel.exportHistoryData()
				mHud.dismiss()
				val build = MessageDialogFragment.newInstance(
					getString(R.string.export_data_catalog, exportHistoryData.filePath),
					getString(R.string.export_data),
					singleButton = true
				)
				build.setCallback(object : RequestCallback() {
					override fun onConfirm() {
						build.dismiss()
					}
				})
				// Waits to show the dialog until the activity is resumed, so an export that
				// finishes while the screen is stopped does not show the fragment then.
				whenResumed {
					build.show(supportFragmentManager, "export_data_show_dialog")
				}
			}
		})
	}

	override fun onResume() {
		super.onResume()
		val  queryHtSensorInfo = HtV3SensorDbUtil.queryHtSensorInfo(mAddress)
		LogUtil.e("tetetetete",HtV3DetailActivity::class.java.simpleName+" onResume: "+queryHtSensorInfo)
		queryHtSensorInfo?.let {
			tvTitle.text = it.name
		}
		// Throws ClassCastException if the module is not an HtSensorV3Module.
		val sensorModule = sensorModule as HtSensorV3Module
		var min = sensorModule.minAlarmTemperature
		var max = sensorModule.maxAlarmTemperature
		// Unit 1 shows Fahrenheit
		if (sensorModule.getTemperatureUnit() == 1) {
			// Thresholds are held in Celsius and converted only for display: 25 becomes 25*1.8+32
			// = 77.
			min = NumberUtil.formatValue(min * 1.8f + 32)
			max = NumberUtil.formatValue(max * 1.8f + 32)
		}
		// Type 32 draws only temperature limit lines. Every other type also draws the humidity
		// limits.
		if (sensorModule.type == 32){
			ChartV3Util.changeLimitLine(chart, sensorModule.isAlarmTemperature, min, max)
		}else{
			ChartV3Util.changeLimitLine(chart, sensorModule.isAlarmTemperature, min, max,sensorModule.isAlarmHumidity,sensorModule.minAlarmHumidity,sensorModule.maxAlarmHumidity)
		}

	}
}
