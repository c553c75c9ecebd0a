/*
 * Shows a connected temperature/humidity sensor's stored history as a line chart, with day, week
 * and month tabs, a sync action and a link to a settings screen. onViewsReady calls initView
 * first. initView reads the address extra, creates the view model, resolves the device and builds
 * the data sets over the view model's entry lists. Only if that succeeds does onViewsReady start
 * observing connection state and choose a marker. Sync and tab taps both end in
 * refreshMarkerAndChart, which gives the marker the view model's labels and entries and then
 * re-binds the data sets. Connection changes set isDisconnected, which blocks sync and settings,
 * and onDestroy disconnects the device.
 */
package com.valnora.sensor.client.view.activity.v3

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.ui.callback.ClickThrottleListener
import app.util.DateUtils
import app.util.ToastUtil
import app.ext.getActivityColor
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineDataSet
import com.gyf.immersionbar.ImmersionBar
import com.kaopiz.kprogresshud.KProgressHUD
import com.valnora.sensor.ble.bean.BaseHtSensor
import com.valnora.sensor.ble.bean.SensorModule
import com.valnora.sensor.ble.enums.SensorConnectionState
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseConnSensorActivity
import com.valnora.sensor.client.model.AfterConnModel
import com.valnora.sensor.client.model2.ConnState
import com.valnora.sensor.client.util.ChartV3Util
import com.valnora.sensor.client.vm.HtV3DetailViewModel
import com.valnora.sensor.client.widget.BaseMarkerView
import com.valnora.sensor.client.widget.HumidityMarkerView
import kotlinx.coroutines.launch

open class BaseHtDetailActivity : BaseConnSensorActivity(), View.OnClickListener {

    protected lateinit var mAddress: String
    protected lateinit var sensorModule: BaseHtSensor
    protected lateinit var viewModel: HtV3DetailViewModel

    protected lateinit var chart: LineChart
    protected lateinit var mTemperatureSet: LineDataSet
    protected lateinit var mHumiditySet: LineDataSet
    protected lateinit var mXAxis: XAxis
    protected lateinit var markerView: BaseMarkerView
    protected lateinit var tvTitle: TextView
    protected lateinit var tvTemperatureUnit: TextView
    protected lateinit var tvSync: TextView
    protected lateinit var mTvShowDay: TextView
    protected lateinit var mTvShowWeek: TextView
    protected lateinit var mTvShowMonth: TextView
    protected lateinit var ivDeviceSetting: ImageView
    protected lateinit var mHud: KProgressHUD

    /**
     * Only ever set to true in this class, and only on a Disconnect state. The private setter lets
     * subclasses read it but not clear it.
     */
    protected var isDisconnected = false
        private set
    /**
     * Holds -1 when no tab is selected (initially and after a sync), and 1, 2 or 3 for day, week
     * or month. switchRange compares against it to ignore a repeat tap on the same tab.
     */
    private var selectedRange: Int = -1

    override fun getLayoutResId(): Int =
        R.layout.activity_ht_v3_detail

    override fun initStatusBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ImmersionBar.with(this).titleBar(R.id.toolbar).init()
        setupToolbar(toolbar)
    }

    override fun onViewsReady() {
        initView()
        // initView closes the screen when the sensor is no longer available
        if (isFinishing) return
        observeConnState()
        // chart is only assigned inside initView, so the axis can be read only after it.
        mXAxis = chart.xAxis
        // Sensors of type 32 have no humidity values to show
        markerView = if (sensorModule.type == 32) {
            findViewById<TextView>(R.id.tv_humidity_show).visibility = View.GONE
            if (viewModel.temperatureCelsius) {
                BaseMarkerView(this, getString(R.string.unit_c))
            } else {
                BaseMarkerView(this, getString(R.string.unit_f))
            }
        } else {
            if (viewModel.temperatureCelsius) {
                HumidityMarkerView(this, getString(R.string.unit_c))
            } else {
                HumidityMarkerView(this, getString(R.string.unit_f))
            }
        }
        markerView.setChartView(chart)
        chart.marker = markerView
        // Animates the chart along the x axis over 1500 ms.
        chart.animateX(1500)
        val legend = chart.legend
        legend.form = Legend.LegendForm.LINE
        ToastUtil.showToast(getString(R.string.conn_success))
    }

    /**
     * Relies on the ordering of SensorConnectionState, so any state at or past
     * FirmwareUpgradeSuccessfully closes the screen.
     */
    override fun onConnStateChange(connState: ConnState) {
        val state = connState.state
        when {
            state.isAtLeast(SensorConnectionState.FirmwareUpgradeSuccessfully) -> finish()
            state == SensorConnectionState.Disconnect -> {
                isDisconnected = true
                // While in the foreground the screen stays open and only blocks further actions
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    finish()
                }
            }
            else -> Unit
        }
    }

    private fun initView() {
        val intent = intent
        // The caller must pass an "address" extra; without it the !! throws before the view model
        // exists.
        mAddress = intent.getStringExtra("address")!!
        viewModel = createViewModel(HtV3DetailViewModel::class.java, mAddress)
        val afterConnModel = AfterConnModel<SensorModule>(mAddress)
        lifecycle.addObserver(afterConnModel)
        intent.getStringExtra("name")
        val device = afterConnModel.device
        if (device == null) {
            ToastUtil.showToast(getString(R.string.disconnected))
            finish()
            return
        }
        // The cast throws unless the connected device is a BaseHtSensor.
        sensorModule = device as BaseHtSensor
        viewModel.saveSensorInfo(sensorModule)

        // Both sets start on the view model's current lists; refreshChart re-assigns them after
        // each filter or read.
        mTemperatureSet = LineDataSet(viewModel.tempEntries, getString(R.string.temperature))
        mHumiditySet = LineDataSet(viewModel.humidityEntries, getString(R.string.humidity))
        chart = findViewById(R.id.linechart)
        chart.setNoDataText(getString(R.string.now_not_any_data_linechart))
        val type = sensorModule.type
        // Only types 33 and 34 get the industrial chart style, while the settings choice in
        // onClick uses type > 32.
        val isIndustrial = type == 33 || type == 34
        // Type 32 measures temperature only, so its chart has no humidity series.
        if (type == 32) {
            ChartV3Util.initTemperatureHistoryChart(
                chart,
                mTemperatureSet,
                viewModel.timeLabels,
                viewModel.temperatureCelsius,
                isIndustrial
            )
        } else {
            ChartV3Util.initHtHistoryChart(
                chart,
                mTemperatureSet,
                mHumiditySet,
                viewModel.timeLabels,
                viewModel.temperatureCelsius,
                isIndustrial
            )
        }

        mTvShowDay = findViewById(R.id.tv_device_detail_day)
        mTvShowWeek = findViewById(R.id.tv_device_detail_week)
        mTvShowMonth = findViewById(R.id.tv_device_detail_month)
        mTvShowDay.setOnClickListener(ClickThrottleListener(this))
        mTvShowWeek.setOnClickListener(ClickThrottleListener(this))
        mTvShowMonth.setOnClickListener(ClickThrottleListener(this))

        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = sensorModule.name ?: ""
        tvSync = findViewById(R.id.tv_sync_data)
        tvSync.setOnClickListener(ClickThrottleListener(this))
        tvTemperatureUnit = findViewById(R.id.tv_temperature_unit)
        tvTemperatureUnit.text = getString(
            if (viewModel.temperatureCelsius) R.string.unit_c else R.string.unit_f
        )
        ivDeviceSetting = findViewById(R.id.iv_device_setting)
        ivDeviceSetting.setOnClickListener(ClickThrottleListener(this))
        // The HUD dims the screen to half while a sync is running.
        mHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setDimAmount(0.5f)
    }

    /**
     * Re-reads the entry lists from the view model so newly built lists are picked up. The data
     * sets, then the chart data, then the chart are notified so their cached ranges are recomputed
     * before invalidate redraws. It also restores the marker that switchRange and sync clear.
     */
    private fun refreshChart() {
        val data = chart.data
        mTemperatureSet.values = viewModel.tempEntries
        mHumiditySet.values = viewModel.humidityEntries
        chart.marker = markerView
        mTemperatureSet.notifyDataSetChanged()
        mHumiditySet.notifyDataSetChanged()
        data.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    private fun refreshMarkerAndChart() {
        // HumidityMarkerView is assigned to a BaseMarkerView field, so it is a subtype and must be
        // tested first; otherwise it would only get temperature data.
        if (markerView is HumidityMarkerView) {
            (markerView as HumidityMarkerView).setHumidityData(
                viewModel.timeLabels,
                viewModel.tempEntries,
                viewModel.humidityEntries
            )
        } else if (markerView is BaseMarkerView) {
            markerView.setData(viewModel.timeLabels, viewModel.tempEntries)
        }
        refreshChart()
    }

    /**
     * For range 2, only the week tab is selected with white text and the others turn black. For
     * -1, all three tabs are cleared.
     */
    private fun updateRangeTabs(range: Int) {
        mTvShowDay.isSelected = range == 1
        mTvShowWeek.isSelected = range == 2
        mTvShowMonth.isSelected = range == 3
        mTvShowDay.setTextColor(getActivityColor(if (range == 1) R.color.white else R.color.black))
        mTvShowWeek.setTextColor(getActivityColor(if (range == 2) R.color.white else R.color.black))
        mTvShowMonth.setTextColor(getActivityColor(if (range == 3) R.color.white else R.color.black))
        // Any real range forces 3 evenly spaced x labels, while the unfiltered view after a sync
        // (-1) gets 2.
        mXAxis.setLabelCount(if (range >= 1) 3 else 2, true)
        selectedRange = range
    }

    private fun switchRange(range: Int, startTime: Long) {
        if (selectedRange == range) {
            return
        }
        updateRangeTabs(range)
        // The marker is removed while entries are filtered so it can't be drawn against stale
        // data; refreshChart puts it back.
        chart.marker = null
        // The startTime passed in marks the start of the range, for example the yesterday
        // timestamp for range 1.
        viewModel.filterPartHistory(range, startTime)
        refreshMarkerAndChart()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings screen asks this screen to close as well
        if (requestCode == 82 && (resultCode == 21 || resultCode == 22)) {
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_sync_data -> {
                if (isDisconnected) {
                    ToastUtil.showToast(getString(R.string.disconnected))
                    return
                }
                // The chart is first redrawn with the current entries and the tabs are reset to
                // -1, so any tab tap after the sync is not skipped as a repeat.
                lifecycleScope.launch {
                    mHud.show()
                    refreshChart()
                    updateRangeTabs(-1)
                    chart.marker = null
                    val data = try {
                        viewModel.readHistoryData()
                    } finally {
                        mHud.dismiss()
                    }
                    // With no data the marker stays removed and the chart keeps its previous
                    // entries.
                    if (data.isEmpty()) {
                        ToastUtil.showToast(getString(R.string.no_history_data))
                    } else {
                        refreshMarkerAndChart()
                    }
                }
            }
            R.id.tv_device_detail_day -> {
                switchRange(1, DateUtils.INSTANCE.getYesterdayMillis())
            }
            R.id.tv_device_detail_week -> {
                switchRange(2, DateUtils.INSTANCE.getWeekAgoMillis())
            }
            R.id.tv_device_detail_month -> {
                switchRange(3, DateUtils.INSTANCE.getMonthAgoMillis())
            }
            R.id.iv_device_setting -> {
                if (isDisconnected) {
                    ToastUtil.showToast(getString(R.string.disconnected))
                    return
                }
                // Types above 32, such as 33 and 34, open the industrial settings screen; 32 and
                // below open HtV3SettingActivity.
                val intent = if (sensorModule.type > 32) {
                    Intent(this, IndustrialHtSettingActivity::class.java)
                } else {
                    Intent(this, HtV3SettingActivity::class.java)
                }
                intent.putExtra("address", mAddress)
                startActivityForResult(intent, 82)
            }
            else -> Unit
        }
    }

    override fun onDestroy() {
        // mHud is never assigned when initView ends early for a missing device, so the check
        // avoids an uninitialized access.
        if (::mHud.isInitialized) mHud.dismiss()
        super.onDestroy()
        // This runs after super.onDestroy. It uses the address and view model set at the start of
        // initView.
        viewModel.disconnectDevice(mAddress)
    }
}
