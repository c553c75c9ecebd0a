/*
 * Builds the app's dialogs and hands the caller's lambdas the user's choice. The fragment builders
 * create the dialog, set its texts, limits and values, attach a callback and return it without
 * showing it. The sensor threshold pickers choose the picker range and starting values from the
 * sensor's temperature unit and alarm level, then pass the picked pair to the caller through a
 * ValueSelectListener. The DialogX helpers bind a layout in onBind, show the dialog at once and
 * return it. The button dialogs dismiss before running the caller's callback. The full-screen
 * chart dialog leaves closing to the caller.
 */
package com.valnora.sensor.client.util

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import app.util.ToastUtil
import com.blankj.utilcode.util.ScreenUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.dialogs.FullScreenDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.melrelix.common.fragment.CommonDialogFragment
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.valnora.sensor.blev3.bean.HtSensorV3Module
import com.valnora.sensor.blev3.bean.IndustrialHtSensor
import com.valnora.sensor.client.R
import com.valnora.sensor.client.listener.ValueSelectListener
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectAlarmValueDialogFragment
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectIndustryAlarmValueDialogFragment
import com.valnora.sensor.client.widget.HumidityMarkerView
import com.rennotia.industry.bean.HTSensorSettingData
import com.rennotia.industry.bean.IndustryHtSensorConfiguration
import com.melrelix.radar.utils.LogUtil

/**
 * Holds no state, so each call builds a new dialog and keeps no reference to it after returning.
 */
object DialogUtil {

    /**
     * 创建修改设备名称对话框
     */
    inline fun createInputSensorNameDialog(
        context: Context,
        content: String,
        maxLength: Int = 8,
        crossinline action: (newName: String) -> Unit
    ): InputMessageDialogFragment {
        // Declared before it is built so that the anonymous ConfirmCallback can refer to this same
        // fragment and dismiss it. Because the function is inline, the crossinline on action is
        // what lets the callback object call it.
        var fragment: InputMessageDialogFragment
        fragment = InputMessageDialogFragment.newInstance(
            context.getString(R.string.modify_device_name),
            content,
            context.getString(R.string.hint_door_name)
        )
        // The same maxLength limits the input and fills the tip text. For example, the default 8
        // is formatted into the input_text_length_limit string.
        fragment.setMaxLength(maxLength)
        fragment.setTips(String.format(context.getString(R.string.input_text_length_limit), maxLength))
        fragment.setConfirmCallback(object : ConfirmCallback() {
            override fun onPositive(value: String?) {
                // A null or empty entry only shows a toast and leaves the dialog open, so action
                // never receives an empty name.
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(context.getString(R.string.empty_door_name))
                } else {
                    // The dialog is dismissed before action runs. A non-empty value is non-null
                    // here, so the !! cannot throw.
                    fragment.dismiss()
                    action(value!!)
                }
            }

            // Cancelling only closes the dialog and never calls action.
            override fun onNegative() {
                fragment.dismiss()
            }

        })
        return fragment
    }

    /**
     * 创建不能取消对话框
     */
    inline fun createNonCancelDialog(
        content: String,
        crossinline positiveAction: (text: String) -> Unit,
        showCancelButton: Boolean = true,
        crossinline negativeAction: () -> Unit = {}
    ): CommonDialogFragment {
        var fragment: CommonDialogFragment

        // showCancelButton is passed to the fragment, so with false the positive button is the
        // only way out.
        fragment = CommonDialogFragment.newInstance(content, showCancelButton)
        // Turning off both the outside-touch cancel and the general cancel means only the buttons
        // can close the dialog. Back or a tap on the mask therefore cannot skip the callbacks.
        fragment.setCancelOnTouchOutside(false)
        fragment.setCancelable(false)
        fragment.setConfirmCallback(object : ConfirmCallback() {
            // A null value from the fragment reaches positiveAction as an empty string, so the
            // lambda always gets a non-null String.
            override fun onPositive(value: String?) {
                fragment.dismiss()
                positiveAction(value ?: "")
            }

            // negativeAction defaults to an empty lambda, so callers that ignore cancel need not
            // pass one.
            override fun onNegative() {
                fragment.dismiss()
                negativeAction()
            }
        })
        return fragment
    }


    //创建温湿度设置阀值对话框
    fun createSelectAlarmValueDialog(
        isTemperature: Boolean,
        context: Context,
        sensor: HtSensorV3Module,
        action: (Float, Float) -> Unit
    ): SelectAlarmValueDialogFragment {
        var fragment: SelectAlarmValueDialogFragment

        fragment = SelectAlarmValueDialogFragment()
        val valueSelectListener: ValueSelectListener<Float>
        if (isTemperature) {
            val min = context.getString(R.string.min_temperature)
            val max = context.getString(R.string.max_temperature)

            // The upper bound of the picker follows the sensor's unit: 185 when temperatureUnit is
            // 1, otherwise 85. The lower bound stays -40 in both cases.
            var max_temperatureUnit = 85
            if (sensor.temperatureUnit == 1) {
                max_temperatureUnit = 185
            }
            fragment.setValueRange(-40, max_temperatureUnit)
            // Only unit 0 counts as Celsius. Any other value takes the converting path below.
            val isCelsius = sensor.temperatureUnit == 0
            fragment.setCelsius(isCelsius)
            fragment.setTitles(min, max)
            // The stored thresholds are °C; in °F mode they are shown converted and the picked
            // values (hundredths of °F) are converted back to hundredths of °C.
            fragment.setSelectedValues(
                if (isCelsius) sensor.minAlarmTemperature else NumUtils.translateTemp(sensor.minAlarmTemperature),
                if (isCelsius) sensor.maxAlarmTemperature else NumUtils.translateTemp(sensor.maxAlarmTemperature)
            )
            // In Celsius mode the picked pair goes to action unchanged.
            valueSelectListener = object : ValueSelectListener<Float> {
                override fun onSelectValue(minValue: Float, maxValue: Float) {
                    if (isCelsius) {
                        action.invoke(minValue, maxValue)
                    } else {
                        // Each picked value is divided by 100, passed to NumUtils.translateHuaTemp
                        // with 2, and multiplied by 100 again. For example, a picked 7700 goes in
                        // as 77.0.
                        action.invoke(
                            NumUtils.translateHuaTemp(minValue / 100f, 2) * 100f,
                            NumUtils.translateHuaTemp(maxValue / 100f, 2) * 100f
                        )
                    }
                }
            }
        } else {
            val min = context.getString(R.string.min_humidity)
            val max = context.getString(R.string.max_humidity)
            // Humidity uses a fixed 0 to 100 range whatever the sensor's unit.
            fragment.setValueRange(0, 100)
            fragment.setTitles(min, max)
            // The stored humidity thresholds are multiplied by 1.0F to become the Float values the
            // picker expects.
            fragment.setSelectedValues(
                sensor.minAlarmHumidity * 1.0F,
                sensor.maxAlarmHumidity * 1.0F
            )

            // Humidity values need no unit handling, so they reach action as picked.
            valueSelectListener = object : ValueSelectListener<Float> {
                override fun onSelectValue(minValue: Float, maxValue: Float) {
                    action.invoke(minValue, maxValue)
                }
            }
        }

        // The listener passes the picked minimum and maximum to action, in hundredths of °C or %.
        fragment.setValueSelectListener(valueSelectListener)
        return fragment
    }

    /**
     * 创建工业级温湿度设置阀值对话框
     * isTemperature 是否是温度
     * alarmLevel 警报是一警报还是二警报
     * mSensorModule 传感器对象
     */
    fun createIndustrialSelectAlarmValueDialog(
        isTemperature: Boolean,
        alarmLevel: Int,
        isCelsius: Boolean,
        context: Context,
        mSensorModule: IndustrialHtSensor,
        action: (Float, Float) -> Unit
    ): SelectAlarmValueDialogFragment {
        var fragment: SelectAlarmValueDialogFragment

        fragment = SelectAlarmValueDialogFragment()
        val valueSelectListener: ValueSelectListener<Float>
        if (isTemperature) {
            val min = context.getString(R.string.min_temperature)
            val max = context.getString(R.string.max_temperature)

            // These starting values are always replaced below. The alarm level sets minValue and
            // maxValue, and the unit checks set tempUnitHigh.
            var minValue: Float = 0.0f
            var maxValue: Float = 0.0f
            var tempUnitHigh = 125

            // The upper bound depends on both the module's unit and the isCelsius argument. Unit 1
            // with isCelsius gives 257 and unit 1 without it gives 185. Any other unit gives 125
            // with isCelsius and 85 without.
            if (mSensorModule.temperatureUnit == 1) {
                tempUnitHigh = if (isCelsius) {
                    257
                } else {
                    185
                }
            } else {
                tempUnitHigh = if (isCelsius) {
                    125
                } else {
                    85
                }
            }

            // Only alarmLevel 1 selects the first-level thresholds. Every other value, including
            // 0, selects the second-level ones.
            if (alarmLevel == 1) {
                minValue = mSensorModule.alarmMinTemp1st
                maxValue = mSensorModule.alarmMaxTemp1st
            } else {
                minValue = mSensorModule.alarmMinTemp2nd
                maxValue = mSensorModule.alarmMaxTemp2nd
            }

            // The Celsius flag given to the picker comes from the module's temperatureUnit, not
            // from the isCelsius argument that chose the range.
            fragment.setValueRange(-40, tempUnitHigh)
            fragment.setCelsius(mSensorModule.temperatureUnit == 0)
            fragment.setTitles(min, max)
            fragment.setSelectedValues(
                minValue, maxValue
            )
            // Unlike the V3 picker, this one forwards the picked values to action without any unit
            // conversion.
            valueSelectListener = object : ValueSelectListener<Float> {
                override fun onSelectValue(minValue: Float, maxValue: Float) {
                    action.invoke(minValue, maxValue)
                }
            }
        } else {
            val min = context.getString(R.string.min_humidity)
            val max = context.getString(R.string.max_humidity)
            fragment.setValueRange(0, 100)
            fragment.setTitles(min, max)
            // Humidity always starts from the module's single pair of humidity thresholds,
            // whatever alarmLevel is.
            fragment.setSelectedValues(
                mSensorModule.alarmMinHumi * 1.0F,
                mSensorModule.alarmMaxHumi * 1.0F
            )

            valueSelectListener = object : ValueSelectListener<Float> {
                override fun onSelectValue(minValue: Float, maxValue: Float) {
                    action.invoke(minValue, maxValue)
                }
            }
        }

        fragment.setValueSelectListener(valueSelectListener)
        return fragment
    }


    /**
     * 创建工业设置阀值对话框
     */
    inline fun createIndustrialHTSelectAlarmValueDialog(
        context: Context,
        isTemperature: Boolean,
        isCelsius: Boolean,
        minValue: Float,
        maxValue: Float,
        crossinline action: (minValue: Float, maxValue: Float) -> Unit
    ): SelectIndustryAlarmValueDialogFragment {
        var fragment: SelectIndustryAlarmValueDialogFragment

        fragment = SelectIndustryAlarmValueDialogFragment()
        val valueSelectListener: ValueSelectListener<Float>
        if (isTemperature) {
            val min = context.getString(R.string.min_temperature)
            val max = context.getString(R.string.max_temperature)

            // Only the isCelsius argument decides the upper bound: 125 for Celsius and 257
            // otherwise. The first assignment is always overwritten.
            var maxValue_temperatureUnitHigh = 125
            maxValue_temperatureUnitHigh = if (isCelsius) {
                125
            } else {
                257
            }

            // The range and unit flag come from the arguments alone, so the caller must pass
            // minValue and maxValue already in the unit that isCelsius describes.
            fragment.setValueRange(-40, maxValue_temperatureUnitHigh)
            fragment.setCelsius(isCelsius)
            fragment.setTitles(min, max)
            fragment.setSelectedValues(
                maxValue,
                minValue
            )
            // The picked pair goes to action unchanged, with no unit conversion.
            valueSelectListener = object : ValueSelectListener<Float> {
                override fun onSelectValue(minValue: Float, maxValue: Float) {
                    action.invoke(minValue, maxValue)
                }
            }
        } else {
            val min = context.getString(R.string.min_humidity)
            val max = context.getString(R.string.max_humidity)
            // Humidity uses the fixed 0 to 100 range, and isCelsius plays no part in this branch.
            fragment.setValueRange(0, 100)
            fragment.setTitles(min, max)
            fragment.setSelectedValues(
                maxValue * 1.0F,
                minValue * 1.0F
            )

            valueSelectListener = object : ValueSelectListener<Float> {
                override fun onSelectValue(minValue: Float, maxValue: Float) {
                    action.invoke(minValue, maxValue)
                }
            }
        }

        fragment.setValueSelectListener(valueSelectListener)
        return fragment
    }

    inline fun showCommonDialog(
        context: Context,
        title: String?,
        content: String?,
        cancelable: Boolean = true,
        okText: String? = null,
        crossinline positiveAction: (buttonString: String, dialog: CustomDialog) -> Unit,
        cancelText: String? = null,
        crossinline negativeAction: (dialog: CustomDialog) -> Unit = {},
        crossinline action: (view: View) -> Unit = {},
    ): CustomDialog {
        // Declared lateinit so it can be assigned the result of the builder chain. Inside onBind
        // the dialog parameter shadows it, and the click handlers use that parameter.
        lateinit var dialog: CustomDialog
        dialog = CustomDialog.build().setCustomView(
            object : OnBindView<CustomDialog>(R.layout.dialog_common) {
                override fun onBind(dialog: CustomDialog, v: View) {
                    val titleTv =
                        v.findViewById<AppCompatTextView>(R.id.common_dialog_title_tv)
                    val contentTv =
                        v.findViewById<AppCompatTextView>(R.id.common_dialog_content_tv)
                    val cancelBtn =
                        v.findViewById<AppCompatTextView>(R.id.common_dialog_cancel_btn)
                    val confirmBtn =
                        v.findViewById<AppCompatTextView>(R.id.common_dialog_confirm_btn)
                    // A null or empty title or content hides its view with GONE rather than
                    // showing a blank line.
                    if (title.isNullOrEmpty()) titleTv.setVisibility(View.GONE) else {
                        titleTv.setVisibility(View.VISIBLE)
                        titleTv.setText(title)
                    }
                    if (content.isNullOrEmpty()) contentTv.setVisibility(
                        View.GONE
                    ) else {
                        contentTv.setVisibility(View.VISIBLE)
                        contentTv.setText(content)
                    }
                    // A null or empty cancelText or okText falls back to the negative and positive
                    // string resources.
                    cancelBtn.setText(if (cancelText.isNullOrEmpty()) context.getString(R.string.negative) else cancelText)
                    confirmBtn.setText(if (okText.isNullOrEmpty()) context.getString(R.string.positive) else okText)
                    // Each button dismisses the dialog before running its lambda, so the lambda
                    // runs with the dialog already closing.
                    cancelBtn.setOnClickListener(ClickThrottleListener {
                        dialog.dismiss()
                        negativeAction.invoke(dialog)
                    })

                    // positiveAction receives the confirm button's text as displayed, so it is
                    // either okText or the positive resource string.
                    confirmBtn.setOnClickListener(ClickThrottleListener {
                        dialog.dismiss()
                        positiveAction.invoke(confirmBtn.text.toString(), dialog)
                    })
                    // action runs last in onBind, after every default binding, so the caller can
                    // restyle or replace anything on the inflated view.
                    action.invoke(v)
                }
            })
            .setCancelable(cancelable)
            .setMaskColor(Color.parseColor("#4D000000"))
            .show()
        return dialog
    }

    inline fun showCommonSingleButtonDialog(
        context: Context,
        title: String?,
        content: String?,
        cancelable: Boolean = true,
        buttonText: String? = null,
        crossinline buttonAction: (buttonString: String, dialog: CustomDialog) -> Unit,
    ): CustomDialog {
        // Works like showCommonDialog but binds a single-button layout. There is no cancel
        // callback, so with cancelable true a back press or mask tap closes it without calling
        // buttonAction.
        lateinit var dialog: CustomDialog
        dialog = CustomDialog.build().setCustomView(
            object : OnBindView<CustomDialog>(R.layout.dialog_common_single) {
                override fun onBind(dialog: CustomDialog, v: View) {
                    val titleTv =
                        v.findViewById<AppCompatTextView>(R.id.common_dialog_title_tv)
                    val contentTv =
                        v.findViewById<AppCompatTextView>(R.id.common_dialog_content_tv)

                    val confirmBtn =
                        v.findViewById<AppCompatTextView>(R.id.common_dialog_confirm_btn)
                    if (title.isNullOrEmpty()) titleTv.setVisibility(View.GONE) else {
                        titleTv.setVisibility(View.VISIBLE)
                        titleTv.setText(title)
                    }
                    if (content.isNullOrEmpty()) contentTv.setVisibility(
                        View.GONE
                    ) else {
                        contentTv.setVisibility(View.VISIBLE)
                        contentTv.setText(content)
                    }

                    // A null or empty buttonText falls back to the positive string. The shown text
                    // is what buttonAction receives.
                    confirmBtn.setText(if (buttonText.isNullOrEmpty()) context.getString(R.string.positive) else buttonText)
                    confirmBtn.setOnClickListener(ClickThrottleListener {
                        dialog.dismiss()
                        buttonAction.invoke(confirmBtn.text.toString(), dialog)
                    })
                }
            }).setCancelable(cancelable)
            .setMaskColor(Color.parseColor("#4D000000"))
            .show()
        return dialog
    }


    inline fun showIndustryHtHistoryDataChartDialog(
        context: Context,
        isCelsius: Boolean,
        temperatureHistoryList: ArrayList<Entry>,
        humidityHistoryList: ArrayList<Entry>,
        xValues: ArrayList<String>,
        cancelable: Boolean = true,
        buttonText: String? = null,
        crossinline buttonAction: (buttonString: String, dialog: CustomDialog) -> Unit,
    ): CustomDialog {
        lateinit var dialog: CustomDialog
        dialog = CustomDialog.build().setCustomView(
            object : OnBindView<CustomDialog>(R.layout.activity_industry_ht_history_chart) {
                override fun onBind(dialog: CustomDialog, v: View) {
                    // The unit label shows unit_c or unit_f depending on isCelsius.
                    val chartView = v!!.findViewById<LineChart>(R.id.linechart)
                    val tvTD = v.findViewById<TextView>(com.valnora.sensor.client.R.id.tv_temperature_unit)
                    tvTD.setText(if(isCelsius) context.getString(R.string.unit_c)else  context.getString(R.string.unit_f) )

                    // The no-data text is set before the chart is configured, so an empty chart
                    // shows this message.
                    chartView.setNoDataText(context.getString(R.string.now_not_any_data_linechart))
                    val temperatureLineDataSet =
                        LineDataSet(temperatureHistoryList, context.getString(R.string.temperature))
                    val humidityLineDataSet =
                        LineDataSet(humidityHistoryList, context.getString(R.string.humidity))

                    // Both datasets are handed to ChartV3Util.initHtHistoryChart along with the x
                    // labels and the unit flag. ChartV3Util.initHtHistoryChart sets up the chart
                    // around them.
                    ChartV3Util.initHtHistoryChart(
                        chartView,
                        temperatureLineDataSet,
                        humidityLineDataSet,
                        xValues,
                        isCelsius,
                        true
                    )
                    // The marker's unit string follows isCelsius. It gets the same x labels and
                    // entry lists as the chart so its readout matches the plotted points.
                    val marker: HumidityMarkerView =  if(isCelsius) HumidityMarkerView(context, context.getString(R.string.unit_c)) else HumidityMarkerView(context, context.getString(R.string.unit_f))
                    marker.setChartView(chartView)
                    //标记增加
                    marker.setHumidityData(
                        xValues,
                        temperatureHistoryList,
                        humidityHistoryList
                    )
                    // The chart's data is cast to LineData after initHtHistoryChart has run.
                    val data = chartView.data as LineData
                    chartView.setMarker(marker)
                    // Refresh order goes from the datasets to the LineData to the chart, and
                    // invalidate comes last, so the chart redraws with its recalculated values.
                    temperatureLineDataSet.notifyDataSetChanged()
                    humidityLineDataSet.notifyDataSetChanged()
                    data.notifyDataChanged()
                    chartView.notifyDataSetChanged()

                    chartView.invalidate()


                }
            }).setCancelable(cancelable)
            .setMaskColor(Color.parseColor("#4D000000"))
            .show()
        return dialog
    }

    inline fun showIndustryHtHistoryDataChartViewDialog(
        context: Context,
        isCelsius: Boolean,
        temperatureHistoryList: ArrayList<Entry>,
        humidityHistoryList: ArrayList<Entry>,
        xValues: ArrayList<String>,
        sensorConfig: IndustryHtSensorConfiguration,
        cancelable: Boolean = true,
        buttonText: String? = null,
        crossinline buttonAction: (buttonString: String, dialog: FullScreenDialog) -> Unit,
    ): FullScreenDialog {
        // Logs the three list sizes at error level before any view is built.
        LogUtil.e("show chartView temperatureHistoryList.size=${temperatureHistoryList.size},humidityHistoryList.size=${humidityHistoryList.size},xValues.size=${xValues.size},")
        // Unlike the CustomDialog helpers, this builds the dialog first and configures it with
        // separate calls. It is shown only after the height and cancel settings are applied.
        var dialog = FullScreenDialog.build()
        dialog.setCustomView(
            object : OnBindView<FullScreenDialog>(R.layout.activity_industry_ht_history_chart) {
                override fun onBind(dialog: FullScreenDialog, v: View) {
                    // The onBind parameter dialog shadows the outer variable. The confirm handler
                    // below passes that parameter to buttonAction.
                    var confirmBtn = v!!.findViewById<AppCompatTextView>(R.id.bottom_btn)
                    var chartView = v!!.findViewById<LineChart>(R.id.linechart)
                    val tvTD = v.findViewById<TextView>(com.valnora.sensor.client.R.id.tv_temperature_unit)
                    tvTD.setText(if(isCelsius) context.getString(R.string.unit_c)else  context.getString(R.string.unit_f) )
                    // A chart is only built when both the temperature and humidity lists have
                    // entries. If either is empty, only the no_history_ht_data text is set.
                    if (temperatureHistoryList.isNotEmpty()) {
                        if (humidityHistoryList.isNotEmpty()) {
                            val temperatureLineDataSet =
                                LineDataSet(
                                    temperatureHistoryList,
                                    context.getString(R.string.temperature)
                                )
                            val humidityLineDataSet =
                                LineDataSet(
                                    humidityHistoryList,
                                    context.getString(R.string.humidity)
                                )

                            ChartV3Util.initHtHistoryChart(
                                chartView,
                                temperatureLineDataSet,
                                humidityLineDataSet,
                                xValues,
                                isCelsius,
                                true
                            )
                            // The x axis is set to exactly 2 labels, forced with true, so the axis
                            // shows two evenly spaced labels however many entries there are.
                            val xAxis = chartView.getXAxis()

                            val marker: HumidityMarkerView =  if(isCelsius) HumidityMarkerView(context, context.getString(R.string.unit_c)) else HumidityMarkerView(context, context.getString(R.string.unit_f))
                            xAxis.setLabelCount(2, true)
                            marker.setChartView(chartView)
                            chartView.setMarker(marker)
                            // The chart animates along the x axis over 1500 ms, and the legend
                            // draws each entry as a line.
                            chartView.animateX(1500)
                            chartView.getLegend().setForm(Legend.LegendForm.LINE)
                            //标记增加
                            marker.setHumidityData(
                                xValues,
                                temperatureHistoryList,
                                humidityHistoryList
                            )
                            val data = chartView.getData() as LineData
                            chartView.setMarker(marker)
                            // These defaults are always overwritten by one of the two branches
                            // below.
                            var openAlarmTemperature1 = true
                            var minThrethholdTemp1  = 0f
                            var maxThrethholdTemp1 = 0f

                            var openAlarmTemperature2 = true
                            var minThrethholdTemp2  = 0f
                            var maxThrethholdTemp2 = 0f

                            var openAlarmHumidity = true
                            var minHumidity = 0
                            var maxHumidity = 0

                            if (isCelsius) {
                                // Entry 0 of htSettingData supplies the first temperature alarm
                                // and the only humidity alarm, and entry 1 supplies the second
                                // temperature alarm. The list must hold at least two
                                // HTSensorSettingData items, or the index or cast throws.
                                openAlarmTemperature1 = (sensorConfig.htSettingData[0] as HTSensorSettingData).isOpenAlarmTemperature
                                minThrethholdTemp1 = (sensorConfig.htSettingData[0] as HTSensorSettingData).lowTemperature
                                maxThrethholdTemp1 = (sensorConfig.htSettingData[0] as HTSensorSettingData).highTemperature

                                openAlarmTemperature2 = (sensorConfig.htSettingData[1] as HTSensorSettingData).isOpenAlarmTemperature
                                minThrethholdTemp2 = (sensorConfig.htSettingData[1] as HTSensorSettingData).lowTemperature
                                maxThrethholdTemp2 = (sensorConfig.htSettingData[1] as HTSensorSettingData).highTemperature

                                openAlarmHumidity = (sensorConfig.htSettingData[0] as HTSensorSettingData).isOpenAlarmHumidity
                                // The humidity thresholds are truncated with toInt. For example,
                                // 65.8 becomes 65.
                                minHumidity = (sensorConfig.htSettingData[0] as HTSensorSettingData).lowHumidity.toInt()
                                maxHumidity = (sensorConfig.htSettingData[0] as HTSensorSettingData).highHumidity.toInt()
                            } else {
                                openAlarmTemperature1 = (sensorConfig.htSettingData[0] as HTSensorSettingData).isOpenAlarmTemperature
                                // In the non-Celsius branch each temperature threshold is passed
                                // through NumUtils.translateTemp with 1 before it is drawn. The
                                // humidity values are taken unchanged.
                                minThrethholdTemp1 = NumUtils.translateTemp((sensorConfig.htSettingData[0] as HTSensorSettingData).lowTemperature,1)
                                maxThrethholdTemp1 = NumUtils.translateTemp((sensorConfig.htSettingData[0] as HTSensorSettingData).highTemperature,1)

                                openAlarmTemperature2 = (sensorConfig.htSettingData[1] as HTSensorSettingData).isOpenAlarmTemperature
                                minThrethholdTemp2 = NumUtils.translateTemp((sensorConfig.htSettingData[1] as HTSensorSettingData).lowTemperature,1)
                                maxThrethholdTemp2 = NumUtils.translateTemp((sensorConfig.htSettingData[1] as HTSensorSettingData).highTemperature,1)

                                openAlarmHumidity = (sensorConfig.htSettingData[0] as HTSensorSettingData).isOpenAlarmHumidity
                                minHumidity = (sensorConfig.htSettingData[0] as HTSensorSettingData).lowHumidity.toInt()
                                maxHumidity = (sensorConfig.htSettingData[0] as HTSensorSettingData).highHumidity.toInt()
                            }

                            // The three alarm flags and their threshold pairs are passed to
                            // ChartV3Util.changeLimitLine along with the chart.
                            ChartV3Util.changeLimitLine(chartView,openAlarmTemperature1,
                                minThrethholdTemp1,
                                maxThrethholdTemp1,
                                openAlarmTemperature2,
                                minThrethholdTemp2,
                                maxThrethholdTemp2,
                                openAlarmHumidity,
                                minHumidity,
                                maxHumidity)

                            // Only the datasets and LineData are refreshed inside this branch. The
                            // chart-level notify and invalidate below run in every case, including
                            // the no-data one.
                            temperatureLineDataSet.notifyDataSetChanged()
                            humidityLineDataSet.notifyDataSetChanged()
                            data.notifyDataChanged()
                            } else {
                            chartView.setNoDataText(context.getString(R.string.no_history_ht_data))
                        }
                        } else {
                        chartView.setNoDataText(context.getString(R.string.no_history_ht_data))
                        }

                    chartView.notifyDataSetChanged()
                    chartView.invalidate()
                    // A null or empty buttonText falls back to the ok string.
                    confirmBtn.setText(if (buttonText.isNullOrEmpty()) context.getString(R.string.ok) else buttonText)
                    // The click does not dismiss the dialog. buttonAction receives the dialog and
                    // must close it itself if it should close.
                    confirmBtn.setOnClickListener(ClickThrottleListener {
                        buttonAction.invoke(confirmBtn.text.toString(), dialog)
                    })
                }
            })
        // This passes 85% of the value from ScreenUtils.getScreenHeight(), truncated. For example, 2000 gives 1700.
        dialog.setMaxHeight((ScreenUtils.getScreenHeight() * 0.85f).toInt())
        // When cancelable is true, back or the mask can close the dialog without buttonAction ever
        // running.
        dialog.setCancelable(cancelable)
        dialog.show()
        return dialog
    }

}
