/*
 * Shows a connected temperature and humidity sensor's history on a two-line chart and lets the
 * user filter it by day, week or month, sync it from the device, or export it. onViewsReady calls
 * initViews, which reads the address, builds the view model and takes the connected device from
 * AfterConnModel, finishing at once if there is none. Tab taps call switchPeriod, which filters
 * the view model's entries and then calls refreshMarker and refreshChart to push the new lists
 * into the datasets and redraw. Sync and export run view model calls in lifecycleScope behind a
 * progress HUD. The disconnected flag makes both refuse work, and onDestroy tells the view model
 * to disconnect.
 */
package com.valnora.sensor.client.view.activity.v2

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import app.ext.getActivityColor
import app.ui.callback.ClickThrottleListener
import app.util.DateUtils
import app.util.ToastUtil
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.gyf.immersionbar.ImmersionBar
import com.kaopiz.kprogresshud.KProgressHUD
import com.melrelix.common.fragment.MessageDialogFragment
import com.valnora.sensor.ble.bean.BaseHtSensor
import com.valnora.sensor.ble.enums.SensorConnectionState
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseConnSensorActivity
import com.valnora.sensor.client.model.AfterConnModel
import com.valnora.sensor.client.model2.ConnState
import com.valnora.sensor.client.util.ChartUtil
import com.valnora.sensor.client.vm.HtV2DetailViewModel
import com.valnora.sensor.client.widget.HumidityMarkerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HtDetailActivity : BaseConnSensorActivity(), View.OnClickListener {

    // ── state ────────────────────────────────────────────────────────────────
    private lateinit var address: String
    /**
     * Set only by a Disconnect state. While it is true, sync and export show a toast instead of
     * working. Nothing here clears it.
     */
    private var disconnected = false

    protected lateinit var viewModel: HtV2DetailViewModel
    protected lateinit var sensorModule: BaseHtSensor

    // ── UI ───────────────────────────────────────────────────────────────────
    private lateinit var hud: KProgressHUD
    private lateinit var tvTitle: TextView
    private lateinit var tvShowDay: TextView
    private lateinit var tvShowWeek: TextView
    private lateinit var tvShowMonth: TextView
    private lateinit var tvSyncData: TextView
    private lateinit var tvExportData: TextView
    private lateinit var chart: LineChart
    private lateinit var markerView: HumidityMarkerView

    // ── chart datasets (set up once, values swapped on refresh) ─────────────
    private lateinit var temperatureSet: LineDataSet
    private lateinit var humiditySet: LineDataSet
    private lateinit var xAxis: XAxis

    /**
     * The isFinishing check matters because chart is assigned only after the device check in
     * initViews, so reading chart.xAxis after an early finish would throw an
     * uninitialized-property error.
     */
    override fun onViewsReady() {
        initViews()
        observeConnState()
        // initViews finishes early when the sensor is no longer connected
        if (isFinishing) return

        xAxis = chart.xAxis
        // The unit label follows viewModel.isCelsius. The marker is built once, then detached and
        // reattached around data changes rather than rebuilt.
        markerView = if (viewModel.isCelsius)
            HumidityMarkerView(this, getString(R.string.unit_c))
        else
            HumidityMarkerView(this, getString(R.string.unit_f))
        markerView.chartView = chart
        chart.marker = markerView
        // Animates the x axis over 1500 ms.
        chart.animateX(1500)
        chart.legend.apply { form = Legend.LegendForm.LINE }
        ToastUtil.showToast(getString(R.string.conn_success))
    }

    override fun getLayoutResId() = R.layout.activity_ht_detail

    override fun initStatusBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ImmersionBar.with(this).titleBar(R.id.toolbar).init()
        setupToolbar(toolbar)
    }

    /**
     * Any state at or beyond FirmwareUpgradeSuccessfully closes the screen. On Disconnect while
     * resumed, the screen only sets the flag so the user keeps the chart, but when not resumed it
     * finishes at once.
     */
    override fun onConnStateChange(connState: ConnState) {
        val state = connState.state
        when {
            state.isAtLeast(SensorConnectionState.FirmwareUpgradeSuccessfully) -> finish()
            state == SensorConnectionState.Disconnect -> {
                disconnected = true
                // Only finish if the screen is not in foreground
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) finish()
            }
            else -> {}
        }
    }

    private fun initViews() {
        // The !! throws if the caller sent no "address" extra. A missing "name" just leaves the
        // title empty.
        address = intent.getStringExtra("address")!!
        val sensorName = intent.getStringExtra("name")
        viewModel = createViewModel(HtV2DetailViewModel::class.java, address)

        // The model is added as a lifecycle observer, and a null device means no live connection
        // for this address, so the screen toasts and finishes.
        val connModel = AfterConnModel<BaseHtSensor>(address)
        lifecycle.addObserver(connModel)
        val module = connModel.device
        if (module == null) {
            ToastUtil.showToast(getString(R.string.disconnected))
            finish()
            return
        }
        sensorModule = module as BaseHtSensor
        // Runs only once a device is present, because it needs the sensor instance.
        viewModel.saveAlarmConfig(sensorModule)

        // Both datasets start from the view model's current entry lists. refreshChart later swaps
        // in new lists without rebuilding the sets.
        temperatureSet = LineDataSet(viewModel.tempEntries, getString(R.string.temperature))
        humiditySet    = LineDataSet(viewModel.humiEntries, getString(R.string.humidity))

        chart = findViewById(R.id.linechart)
        chart.setNoDataText(getString(R.string.now_not_any_data_linechart))
        ChartUtil.initHtHistoryChart(chart, temperatureSet, humiditySet,
            viewModel.timeLabels, viewModel.isCelsius)

        tvShowDay   = findViewById(R.id.tv_device_detail_day)
        tvShowWeek  = findViewById(R.id.tv_device_detail_week)
        tvShowMonth = findViewById(R.id.tv_device_detail_month)
        // Every clickable view routes through a throttling wrapper around this activity's onClick.
        tvShowDay.setOnClickListener(ClickThrottleListener(this))
        tvShowWeek.setOnClickListener(ClickThrottleListener(this))
        tvShowMonth.setOnClickListener(ClickThrottleListener(this))

        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = sensorName

        tvSyncData = findViewById(R.id.tv_sync_data)
        tvSyncData.setOnClickListener(ClickThrottleListener(this))
        tvExportData = findViewById(R.id.tv_export_data)
        tvExportData.setOnClickListener(ClickThrottleListener(this))
        findViewById<ImageView>(R.id.iv_device_setting)
            .setOnClickListener(ClickThrottleListener(this))

        // The HUD is built last, so an early finish leaves it uninitialized, which onDestroy
        // checks for.
        hud = KProgressHUD.create(this).apply {
            setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            setDimAmount(0.5f)
        }
    }

    // ── period selection ─────────────────────────────────────────────────────
    private var selectedPeriod = -1

    /**
     * Tapping the already selected tab returns without refiltering. For example, tapping week
     * passes 2 and a week-ago timestamp, and the marker is detached while the view model replaces
     * its entries, then reattached through refreshMarker.
     */
    private fun switchPeriod(period: Int, fromMillis: Long) {
        if (selectedPeriod == period) return
        highlightTab(period)
        chart.marker = null
        viewModel.filterByTime(period, fromMillis)
        refreshMarker()
    }

    /**
     * This assumes ChartUtil already gave the chart a LineData, otherwise the cast throws. The
     * datasets, the data and the chart are notified in that order before invalidate redraws.
     */
    private fun refreshChart() {
        val data = chart.data as LineData
        temperatureSet.values = viewModel.tempEntries
        humiditySet.values    = viewModel.humiEntries
        chart.marker = markerView
        temperatureSet.notifyDataSetChanged()
        humiditySet.notifyDataSetChanged()
        data.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    /**
     * Gives the marker the same labels and entries as the chart, so a highlighted point shows
     * values that match it.
     */
    private fun refreshMarker() {
        markerView.setHumidityData(viewModel.timeLabels, viewModel.tempEntries, viewModel.humiEntries)
        refreshChart()
    }

    /**
     * Period -1 turns all three tabs black with two forced x labels. Any period of 1 or more
     * forces three labels, and for example period 2 makes only the week tab white and selected.
     */
    private fun highlightTab(period: Int) {
        tvShowDay.isSelected   = period == 1
        tvShowWeek.isSelected  = period == 2
        tvShowMonth.isSelected = period == 3
        tvShowDay.setTextColor(getActivityColor(if (period == 1) R.color.white else R.color.black))
        tvShowWeek.setTextColor(getActivityColor(if (period == 2) R.color.white else R.color.black))
        tvShowMonth.setTextColor(getActivityColor(if (period == 3) R.color.white else R.color.black))
        xAxis.setLabelCount(if (period >= 1) 3 else 2, true)
        selectedPeriod = period
    }

    /**
     * Request code 82 matches the settings launch in onClick. Results 21 and 22 close this screen,
     * and 28 copies a returned "title" into the toolbar title.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 82) {
            when (resultCode) {
                21, 22 -> finish()
                28 ->
                    data?.getStringExtra("title")?.let { tvTitle.text = it }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_device_setting -> startActivityForResult(
                Intent(this, HtSettingActivity::class.java).apply {
                    putExtra("address", address)
                }, 82)

            // Each tab passes the start of its time window, which is yesterday, a week ago or a
            // month ago.
            R.id.tv_device_detail_day   -> switchPeriod(1, DateUtils.INSTANCE.getYesterdayMillis())
            R.id.tv_device_detail_week  -> switchPeriod(2, DateUtils.INSTANCE.getWeekAgoMillis())
            R.id.tv_device_detail_month -> switchPeriod(3, DateUtils.INSTANCE.getMonthAgoMillis())

            R.id.tv_sync_data -> {
                if (disconnected) {
                    ToastUtil.showToast(getString(R.string.disconnected)); return
                }
                // Before reading, the chart is redrawn with the current entries, the tabs are
                // cleared so any tab works afterwards, and the marker is detached. The finally
                // block hides the HUD even if the read throws.
                lifecycleScope.launch {
                    hud.show()
                    refreshChart()
                    highlightTab(-1)
                    chart.marker = null
                    val result = try {
                        viewModel.readHistoryData()
                    } finally {
                        hud.dismiss()
                    }
                    // An empty result leaves the marker detached, and only a non-empty one
                    // reattaches it through refreshMarker.
                    if (result.size == 0) {
                        ToastUtil.showToast(getString(R.string.no_history_data))
                    } else {
                        refreshMarker()
                    }
                }
            }

            R.id.tv_export_data -> {
                if (disconnected) {
                    ToastUtil.showToast(getString(R.string.disconnected)); return
                }
                // The finally block hides the HUD whether or not the export succeeds.
                lifecycleScope.launch(Dispatchers.Main) {
                    hud.show()
                    val result = try {
                        viewModel.exportHistoryData()
                    } finally {
                        hud.dismiss()
                    }
                    val dialog = MessageDialogFragment.newInstance(
                        getString(R.string.export_data_catalog, result.filePath),
                        getString(R.string.export_data), singleButton = true)
                    dialog.setCallback(DismissDialogAction(dialog))
                    // The dialog waits until the activity is resumed, since showing a fragment
                    // after its state is saved throws.
                    whenResumed {
                        dialog.show(supportFragmentManager, "export_data_show_dialog")
                    }
                }
            }
        }
    }

    /**
     * The hud check covers an early finish in initViews. Both viewModel and address are assigned
     * before that point, so the disconnect call needs no guard.
     */
    override fun onDestroy() {
        if (::hud.isInitialized) hud.dismiss()
        super.onDestroy()
        viewModel.disconnectDevice(address)
    }
}
