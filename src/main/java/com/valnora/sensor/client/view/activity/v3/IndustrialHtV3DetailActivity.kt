/*
 * Detail screen for an industrial temperature and humidity sensor that adds chart alarm limit
 * lines and a history export. On each resume it reloads the stored sensor name and rebuilds the
 * chart's limit lines from the alarm settings on sensorModule. Temperature bounds are rounded to
 * one decimal and converted with NumUtils.translateTemp when temperatureUnit is 1. The export
 * button starts a coroutine that shows a progress HUD and awaits the view model's export. It then
 * reports the file path in a single-button dialog.
 */
package com.valnora.sensor.client.view.activity.v3

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import app.ui.callback.ClickThrottleListener
import app.util.ToastUtil
import com.github.mikephil.charting.charts.LineChart
import com.melrelix.common.fragment.MessageDialogFragment
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.blev3.bean.IndustrialHtSensor
import com.valnora.sensor.client.R
import com.valnora.sensor.client.db.HtV3SensorDbUtil
import com.valnora.sensor.client.util.ChartV3Util
import com.valnora.sensor.client.util.NumUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IndustrialHtV3DetailActivity : BaseHtDetailActivity() {


    override fun getLayoutResId(): Int {
        return R.layout.activity_ht_industrial_detail
    }

    override fun onResume() {
        super.onResume()
        // Queried on every resume so a name changed on another screen shows on return; a null
        // result keeps the current title.
        val sensorInfo = HtV3SensorDbUtil.queryHtSensorInfo(mAddress)
        LogUtil.e("tetetetete",IndustrialHtV3DetailActivity::class.java.simpleName+" onResume: "+sensorInfo)
        if (sensorInfo != null) {
            tvTitle.text = sensorInfo.name
        }
        // Throws ClassCastException if sensorModule is not an IndustrialHtSensor.
        val sensor = sensorModule as IndustrialHtSensor
        // Rounding happens before any unit conversion, and the converted values are what the limit
        // lines use.
        var minTemp1st = NumUtils.setScale(sensor.alarmMinTemp1st, 1)
        var maxTemp1st = NumUtils.setScale(sensor.alarmMaxTemp1st, 1)
        var minTemp2nd = NumUtils.setScale(sensor.alarmMinTemp2nd, 1)
        var maxTemp2nd = NumUtils.setScale(sensor.alarmMaxTemp2nd, 1)
        if (sensor.temperatureUnit == 1) {
            minTemp1st = NumUtils.translateTemp(minTemp1st, 1)
            maxTemp1st = NumUtils.translateTemp(maxTemp1st, 1)
            minTemp2nd = NumUtils.translateTemp(minTemp2nd, 1)
            maxTemp2nd = NumUtils.translateTemp(maxTemp2nd, 1)
        }
        val moduleType = sensor.type
        val lineChart: LineChart = chart
        val alarmTemp1st = sensor.isAlarmTemp1st
        val alarmTemp2nd = sensor.isAlarmTemp2nd
        // Type 34 gets temperature limit lines only, no humidity limits
        if (moduleType == 34) {
            ChartV3Util.changeLimitLine(
                lineChart,
                alarmTemp1st,
                minTemp1st,
                maxTemp1st,
                alarmTemp2nd,
                minTemp2nd,
                maxTemp2nd
            )
        } else {
            // Humidity bounds go to the chart as stored, with no rounding or unit conversion.
            val alarmHumidity: Boolean = sensor.isAlarmHumidity
            ChartV3Util.changeLimitLine(
                lineChart,
                alarmTemp1st,
                minTemp1st,
                maxTemp1st,
                alarmTemp2nd,
                minTemp2nd,
                maxTemp2nd,
                alarmHumidity,
                sensor.alarmMinHumi,
                sensor.alarmMaxHumi
            )
        }
    }

    override fun onViewsReady() {
        super.onViewsReady()
        findViewById<TextView>(R.id.tv_export_data).setOnClickListener(ClickThrottleListener {
            val disconnected = isDisconnected
            // While disconnected nothing is exported; only a toast is shown.
            if (disconnected) {
                val disconnected = getString(R.string.disconnected)
                ToastUtil.showToast(disconnected)
            } else {
                // Runs on the main dispatcher so the HUD and dialog work stays on the UI thread,
                // and the HUD is dismissed only after exportHistoryData returns.
                lifecycleScope.launch(Dispatchers.Main) {
                    mHud.show()
                    val dataHistoryBean = viewModel.exportHistoryData()
                    mHud.dismiss()
                    val showMsg = getString(
                        R.string.export_data_catalog,
                        dataHistoryBean.filePath
                    )
                    val title: String = getString(R.string.export_data)
                    // DismissDialogCallback closes this dialog when its one button is confirmed.
                    val fragment = MessageDialogFragment.newInstance(showMsg, title, singleButton = true)
                    fragment.setCallback(DismissDialogCallback(fragment))
                    // Suspends until the activity is resumed, so an export that finishes while the
                    // screen is paused or stopped shows its dialog only after the user comes back.
                    whenResumed {
                        fragment.show(supportFragmentManager, "export_data_show_dialog")
                    }
                }
            }
        })
    }
}
