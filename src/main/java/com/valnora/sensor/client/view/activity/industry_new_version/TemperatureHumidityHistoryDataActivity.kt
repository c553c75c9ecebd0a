/*
 * Reads a temperature/humidity sensor's stored history for a chosen time range or for all time,
 * then turns the samples into chart series, exports them and shows them in a chart dialog.
 * onViewsReady runs setup in a fixed order. The intent and the default range come first, then
 * views that display that range, then click handlers, the connection observer and a background
 * fetch of the sensor configuration. A query goes from a button through a confirm dialog and a
 * storage permission request to queryHistoryData. That refills historyDataList and the three chart
 * lists, which showChartViewDialog reads later. A Disconnect state ends the screen with RESULT_OK.
 */
package com.valnora.sensor.client.view.activity.industry_new_version

import android.Manifest
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.mikephil.charting.data.Entry
import com.kongzue.dialogx.dialogs.FullScreenDialog
import com.valnora.sensor.ble.bean.HtHistoryData
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.IndustryConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import com.rennotia.industry.bean.IndustryHtSensorConfiguration
import com.rennotia.industry.enums.MSensorConnectionState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 行业传感器温湿度历史数据页
 *
 * 角色：
 * - 历史数据页，负责按时间区间查询、导出以及图表查看。
 *
 * 交互：
 * - 时间选择器通过 `pickerView` 控制显示、确认与关闭。
 * - 数据请求由 `WaitDialogHelper` 提供等待遮罩。
 * - 断连时 `setResult(RESULT_OK)` 并关闭当前页面。
 */
class TemperatureHumidityHistoryDataActivity : BaseSensorActivity() {

    /**
     * View references are assigned in initViews. bindClickListeners and updateTimeText use them,
     * so initViews must run before both.
     */
    private lateinit var obtainBtn: AppCompatTextView
    private lateinit var obtainAllDataBtn: AppCompatTextView
    private lateinit var showBtn: AppCompatTextView
    private lateinit var startTimeTv: AppCompatTextView
    private lateinit var endTimeTv: AppCompatTextView

    private var sensorConfiguration: IndustryHtSensorConfiguration? = null
    private var fullScreenDialog: FullScreenDialog? = null
    /**
     * Set to true when any query starts, even one that later returns nothing. It only gates the
     * show button.
     */
    private var hasQueried = false
    /**
     * 0 means Celsius. Any other value from the intent makes fillChartData convert to Fahrenheit
     * and tells export and chart that the data is not Celsius.
     */
    private var temperatureUnit = 0
    /**
     * Rebuilt on every showTimePicker call. It is kept in a field so the buttons in the custom
     * picker layout can reach the current instance.
     */
    private var pickerView: com.bigkoo.pickerview.view.TimePickerView? = null

    private val viewModel: IndustryConnectViewModel by viewModels()
    private val androidDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Holds the samples of the last non-empty query. It is cleared when a query comes back null or
     * empty.
     */
    private val historyDataList = ArrayList<HtHistoryData>()

    /**
     * Only Disconnect acts: it reports RESULT_OK to the caller and closes the screen. The other
     * states are only logged.
     */
    private val connectionListener = Observer<MSensorConnectionState> { state ->
        when (state) {
            MSensorConnectionState.Connecting -> Log.e("connectionListener", "ConnectionState.Connecting")
            MSensorConnectionState.Connected -> Log.e("connectionListener", "ConnectionState.Connected")
            MSensorConnectionState.ConnectComplete -> Log.e("connectionListener", "ConnectionState.Connect_Complete")
            MSensorConnectionState.Disconnect -> {
                // 处理断开连接
                Log.e("connectionListener", "ConnectionState.Disconnect")
                setResult(RESULT_OK)
                finish()
            }
            else -> Unit
        }
    }

    /**
     * The three lists run in parallel. The entry at position i has x = i and belongs to sample i
     * of historyDataList, and dateList[i] is that sample's label. The chart dialog receives these
     * same list objects.
     */
    val temperatureDataList: ArrayList<Entry> = ArrayList()
    val humidityDataList: ArrayList<Entry> = ArrayList()
    val dateList: ArrayList<String> = ArrayList()

    /**
     * Assigned in readIntentAndInitTimes before initViews reads them. The picker callback keeps
     * start strictly earlier than end.
     */
    private lateinit var selectedStartTimeDate: Date
    private lateinit var selectedEndTimeDate: Date

    private val fullDateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
    private val timeFormat = SimpleDateFormat("HH:mm:ss")
    private val monthDayTimeFormat = SimpleDateFormat("MM/dd HH:mm:ss")
    /**
     * One Date is reused for every sample in fillChartData. Each value is formatted right after it
     * is set, so no label depends on a later sample.
     */
    private val reusableDate = Date()

    override fun getLayoutResId(): Int = R.layout.activity_ht_history_data

    /**
     * readIntentAndInitTimes must come before initViews, because initViews formats the two dates
     * that it sets.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        readIntentAndInitTimes()
        initToolbar()
        initViews()
        bindClickListeners()
        observeConnection()
        queryIndustryHTSensorConfiguration()
    }

    /**
     * 显示时间选择器并更新选定时间。
     */
    private fun showTimePicker(isStart: Boolean) {
        // The current moment serves as the picker's initial selection and as the base for its
        // allowed range.
        val calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

        // 创建一个 Calendar 类的实例
        val startDate = Calendar.getInstance()
        // 开始日期为 5 年前当月 1 日
        startDate.set(year - 5, month, 1)

        val endDate = Calendar.getInstance()
        // The latest selectable day is today, so future times cannot be chosen.
        endDate.set(year, month, day)// 当前日期作为结束日期

        val builder: com.bigkoo.pickerview.builder.TimePickerBuilder = com.bigkoo.pickerview.builder.TimePickerBuilder(
            this
        ) { date, v ->
            val timeInMillis = date.time
            val targetTextView: AppCompatTextView?

            if (isStart) {
                // A start at or after the current end is rejected with a toast, and the stored
                // start and its label stay unchanged.
                if (timeInMillis >= selectedEndTimeDate.time) {
                    ToastUtils.showShort(getString(R.string.starttime_small_then_endtime))
                    return@TimePickerBuilder
                }
                selectedStartTimeDate = date
                targetTextView = startTimeTv
            } else {
                // Mirrors the start check: an end at or before the current start is rejected, so
                // the range never becomes empty or reversed.
                if (timeInMillis <= selectedStartTimeDate.time) {
                    ToastUtils.showShort(getString(R.string.endtime_more_then_starttime))
                    return@TimePickerBuilder
                }
                selectedEndTimeDate = date
                targetTextView = endTimeTv
            }

            // Only the label of the side that changed is rewritten.
            updateTimeText(targetTextView, date)
        }
            .setDate(calendar) // 设置当前选中时间
            .setRangDate(startDate, endDate)// 设置范围
            .setLayoutRes(
                R.layout.pickerview_customer_time
            ) { v ->
                val tvFinish = v.findViewById<View>(R.id.tv_finish) as TextView
                val ivCancel = v.findViewById<View>(R.id.iv_cancel) as TextView
                // 确认：回传选中时间后关闭
                tvFinish.setOnClickListener {
                    // returnData delivers the wheel's selection to the callback above, and then
                    // the picker closes. Dismissing first would close it without applying the
                    // choice.
                    pickerView?.returnData()
                    pickerView?.dismiss()
                }
                ivCancel.setOnClickListener { pickerView?.dismiss() }
            }
            .setContentTextSize(18) // 修改内容字体大小
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    true,
                    true,
                    true,
                    false
                )
            ) // "年月日时分秒" 的显示与否。
            .setLabel(
                "年",
                "月",
                "日",
                "时",
                "分",
                "秒"
            ) // 设置各列的单位标签
            .setLineSpacingMultiplier(1.2f) // 设置行间距倍数
            .setTextXOffset(0, 0, 0, 40, 0, -40) // 设置各列文本偏移量
            .isCenterLabel(false)
        builder
            .setDividerColor(0xff24ad9d.toInt())// 设置分割线的颜色
        // Any picker built earlier is replaced by this new one.
        pickerView = builder.build()

        pickerView?.show()
    }

    /**
     * 读取 Intent 参数并初始化默认时间范围。
     */
    private fun readIntentAndInitTimes() {
        intent?.let {
            // The MAC address and the unit both come from the launching intent. The unit falls
            // back to 0 (Celsius) when it is missing.
            val macLocal = it.getStringExtra(MAC_KEY)
            temperatureUnit = it.getIntExtra(
                TEMPERATURE_KEY,
                0
            )
            viewModel.mac = macLocal
        }
        selectedEndTimeDate = TimeUtils.getNowDate()
        // The default range is the last 24 hours up to the moment the screen opens.
        selectedStartTimeDate = TimeUtils.millis2Date(System.currentTimeMillis() - ONE_DAY_MILLIS)
    }

    /**
     * 绑定顶部/底部按钮的点击事件（防抖）。
     */
    private fun bindClickListeners() {
        startTimeTv.setOnClickListener(app.ui.callback.ClickThrottleListener {
            showTimePicker(true)
        })
        endTimeTv.setOnClickListener(app.ui.callback.ClickThrottleListener {
            showTimePicker(false)
        })
        obtainBtn.setOnClickListener(app.ui.callback.ClickThrottleListener {
            showObtainDataDialog(false)
        })
        obtainAllDataBtn.setOnClickListener(app.ui.callback.ClickThrottleListener {
            showObtainDataDialog(true)
        })
        // The chart opens only after a query. If the last query was empty, the lists are cleared
        // and the chart gets empty series.
        showBtn.setOnClickListener(app.ui.callback.ClickThrottleListener {
            if (!hasQueried) {
                ToastUtils.showShort(getString(R.string.show_ht_history_message))
                return@ClickThrottleListener
            }
            showChartViewDialog()
        })
    }

    /**
     * 监听连接状态：断连场景设置结果并退出当前页面。
     */
    private fun observeConnection() {
        // Passes the view model's connectionListener to bleManager, then observes
        // viewModel.connectionState for as long as this activity's lifecycle allows.
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionListener)
    }

    /**
     * 初始化顶部 Toolbar 标题，并调用通用 setupToolbar。
     */
    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.ht_history_title)
        setupToolbar(toolbar)
    }

    /**
     * 初始化 View 引用并设置时间文本。
     */
    private fun initViews() {
        obtainBtn = findViewById(R.id.obtain_btn)
        obtainAllDataBtn = findViewById(R.id.obtain_all_data_btn)
        startTimeTv = findViewById(R.id.start_time_tv)
        endTimeTv = findViewById(R.id.end_time_tv)
        showBtn = findViewById(R.id.show_btn)
        // 显示默认的起止时间
        updateTimeText(startTimeTv, selectedStartTimeDate)
        updateTimeText(endTimeTv, selectedEndTimeDate)
    }

    /**
     * 以 0 为开始时间、当前时间为结束时间，查询全部历史数据。
     */
    private fun queryAllHistoryData() {
        // All times passed to the view model are Unix seconds. A start of 0 means the epoch, so
        // the range covers everything up to now. For example, 1,700,000,000,123 ms becomes
        // 1,700,000,000 s.
        val endTimeSeconds = System.currentTimeMillis() / 1000
        val startTimeSeconds: Long = 0
        queryHistoryData(
            startTimeSeconds,
            endTimeSeconds,
            System.currentTimeMillis() / 1000
        )
    }

    /**
     * 请求历史数据，填充图表数据并导出；无数据时弹出空态提示。
     */
    private fun queryHistoryData(startTime: Long, endTime: Long, systemTime: Long) {
        // Setting the flag before the request enables the show button even when the result is null
        // or empty.
        hasQueried = true
        // The request runs on an IO coroutine tied to the lifecycle, so leaving the screen cancels
        // it.
        lifecycleScope.launch(Dispatchers.IO) {
            WaitDialogHelper.show()
            val htHistoryData = viewModel.readHtHistoryData(startTime, endTime, systemTime)
            WaitDialogHelper.dismiss()

            // On a null or empty result, all four lists are cleared so the chart cannot show data
            // from an earlier query.
            if (htHistoryData.isNullOrEmpty()) {
                historyDataList.clear()
                temperatureDataList.clear()
                humidityDataList.clear()
                dateList.clear()
                showNoHTDataDialog()
                return@launch
            }

            historyDataList.clear()
            historyDataList.addAll(htHistoryData)

            // Chart series are built before export starts. The export runs in its own coroutine on
            // the same historyDataList.
            fillChartData(historyDataList, temperatureUnit == 0)
            if (historyDataList.isNotEmpty()) {
                exportData(temperatureUnit == 0, viewModel.mac!!, historyDataList)
            } else {
                showNoHTDataDialog()
            }
        }
    }

    /**
     * 异步查询并缓存传感器配置，供图表展示时复用。
     */
    private fun queryIndustryHTSensorConfiguration() {
        // The result may be null. showChartViewDialog checks this and starts the fetch again.
        lifecycleScope.launch(Dispatchers.IO) {
            WaitDialogHelper.show()
            val htSensorConfiguration = viewModel.queryIndustryHTSensorConfiguration()
            WaitDialogHelper.dismiss()
            sensorConfiguration = htSensorConfiguration
        }
    }

    /**
     * 从 ViewModel 的 LiveData 解绑连接状态监听。
     */
    private fun unobserveConnection() {
        // Removes only the LiveData observer. The listener given to bleManager in
        // observeConnection is not touched.
        viewModel.connectionState.removeObserver(connectionListener)
    }

    /** 将历史数据填充为折线图 Entry/标签，并按温度单位做转换。 */
    private fun fillChartData(list: List<HtHistoryData>, isCelsius: Boolean) {
        temperatureDataList.clear()
        humidityDataList.clear()
        dateList.clear()

        // Celsius values are used as they are. data.time is treated as epoch milliseconds by Date.
        if (isCelsius) {
            list.forEachIndexed { index, data ->
                temperatureDataList.add(Entry(index.toFloat(), data.temperature))
                humidityDataList.add(Entry(index.toFloat(), data.humidity))
                reusableDate.time = data.time
                dateList.add(fullDateFormat.format(reusableDate))
            }
        } else {
            // 华氏度转换
            list.forEachIndexed { index, data ->
                val temperatureF = data.temperature * 1.8f + 32
                temperatureDataList.add(Entry(index.toFloat(), temperatureF))
                humidityDataList.add(Entry(index.toFloat(), data.humidity))
                reusableDate.time = data.time
                dateList.add(fullDateFormat.format(reusableDate))
            }
        }
    }

    private fun showChartViewDialog() {
        // If the configuration has not loaded yet, the tap only starts another fetch and returns.
        // The user has to tap again to see the chart.
        val configuration = sensorConfiguration ?: run {
            // 配置尚未就绪时重新请求，稍后再打开图表
            queryIndustryHTSensorConfiguration()
            return
        }
        DialogUtil.showIndustryHtHistoryDataChartViewDialog(
            this,
            temperatureUnit == 0,
            temperatureDataList,
            humidityDataList,
            dateList,
            configuration,
            false,
            getString(R.string.ok)
        ) { _, dialog ->
            dialog.dismiss()
        }
    }

    private fun showExportDataDialog(path: String) {
        // 导出成功提示
        val message = String.format(getString(R.string.export_data_catalog), path)
        DialogUtil.showCommonSingleButtonDialog(
            this,
            getString(R.string.alarm),
            message
        ) { _, d ->
            d.dismiss()
        }
    }

    private fun showNoHTDataDialog() {
        // 无历史提示
        DialogUtil.showCommonSingleButtonDialog(
            this,
            getString(R.string.alarm),
            getString(R.string.no_history_ht_data_2)
        ) { _, d ->
            d.dismiss()
        }
    }

    /**
     * Only a successful result shows the path dialog. If the export fails, no message appears.
     */
    private fun exportData(isCelsius: Boolean, macAddress: String, htHistoryDataList: List<HtHistoryData>) {
        lifecycleScope.launch(Dispatchers.IO) {
            WaitDialogHelper.show()
            val result = viewModel.exportHistoryData(isCelsius, macAddress, htHistoryDataList)
            WaitDialogHelper.dismiss()
            if (result.result) {
                showExportDataDialog(result.filePath)
            }
        }
    }

    /**
     * This confirm dialog opens the chain confirm → permission → query. queryAllData picks both
     * the prompt text and the query run after permission.
     */
    private fun showObtainDataDialog(queryAllData: Boolean) {
        // 确认是否获取历史数据
        DialogUtil.showCommonDialog(
            this,
            getString(R.string.alarm),
            getString(if (queryAllData) R.string.is_get_all_data else R.string.is_query_history_data),
            positiveAction = { _, d ->
                d.dismiss()
                // 点击"是"后申请存储权限再查询
                requestStoragePermissions(queryAllData)
            },
            negativeAction = {
                it.dismiss()
            }
        )
    }

    private fun requestStoragePermissions(isLoadAllData: Boolean) {
        // Android 13 and later use the media read permissions, and older versions use external
        // storage read and write.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        com.permissionx.guolindev.PermissionX.init(this)
            .permissions(permissions)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    if (isLoadAllData) {
                        queryAllHistoryData()
                    } else {
                        queryHistoryData(
                            selectedStartTimeDate.time / 1000,
                            selectedEndTimeDate.time / 1000,
                            System.currentTimeMillis() / 1000
                        )
                    }
                }
            }
    }

    /**
     * The dialog is dismissed and dropped only when it is showing. The LiveData observer is always
     * removed afterward.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 在Activity销毁时，检查对话框是否正在显示，如果是，则取消它
        fullScreenDialog?.let {
            if (it.isShow()) {
                it.dismiss()
                fullScreenDialog = null
            }
        }
        unobserveConnection()
    }

    /**
     * Uses minute precision, so labels hide the seconds of the stored dates.
     */
    private fun updateTimeText(textView: TextView, date: Date) {
        textView.text = androidDateFormat.format(date)
    }

    companion object {
        private const val MAC_KEY = "mac_key"
        private const val TEMPERATURE_KEY = "temperature_key"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes the arithmetic Long.
         */
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
