/*
 * Lets a user view and edit a connected sensor's alarm thresholds and sampling interval, and write
 * them back through IndustryConnectViewModel. Startup reads the device address from the intent,
 * queries the temperature unit, and only then reads the configuration, because read thresholds are
 * converted by that unit. Two temperature ranges, one humidity range and the interval live in
 * fields. Switches toggle each alarm, row taps open pickers that rewrite the fields, and each
 * change is mirrored into a TextView. Confirm packs the fields into two setting records, with -128
 * marking an off alarm, and sends them. A reported disconnect finishes the activity with
 * RESULT_OK.
 */
package com.valnora.sensor.client.view.activity.industry_new_version

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.ui.callback.ClickThrottleListener
import app.util.log
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.listener.RangeSelectListener
import com.valnora.sensor.client.util.DataUtil
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.util.NumUtils
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectHourMinuteSecondTimeDialogFragment
import com.valnora.sensor.client.vm.IndustryConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import com.rennotia.industry.bean.HTSensorSettingData
import com.rennotia.industry.enums.MSensorConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IndustrySensorConfigurationActivity : BaseSensorActivity() {

    /**
     * Each alarm has three views: a row that opens its picker when tapped, a TextView that shows
     * the range or placeholderText, and a Switch. The switch's check listener recolours that text
     * and enables or disables the row. All of these views are lateinit and are filled by
     * findViews.
     */
    private lateinit var temperatureAlarmGroup1: ConstraintLayout
    private lateinit var temperatureAlarmTv1: TextView
    private lateinit var temperatureAlarm1Switch: Switch

    private lateinit var temperatureAlarmGroup2: ConstraintLayout
    private lateinit var temperatureAlarmTv2: TextView
    private lateinit var temperatureAlarm2Switch: Switch

    private lateinit var humidityAlarmGroup: ConstraintLayout
    private lateinit var humidityAlarmTv: TextView
    private lateinit var humidityAlarmSwitch: Switch

    private lateinit var samplingIntervalGroup: ConstraintLayout
    private lateinit var samplingIntervalTv: TextView
    private lateinit var samplingIntervalSwitch: Switch

    /**
     * Clicks on the confirm button go through ClickThrottleListener to showConfigTipDialog, never
     * straight to applyConfiguration.
     */
    private lateinit var confirmBtn: TextView

    /**
     * Holds the value returned by the view model. The code treats 1 as °F for labels and
     * conversions, and any other value as °C. It stays 0 until queryTemperatureUnit completes, so
     * any label rendered before then uses °C.
     */
    private var temperatureUnit = 0
    /**
     * The picker sets this to hours*3600 + minutes*60 + seconds, so 1h 2m 5s gives 3725. The read
     * path copies sensorConfig.samplingInterval unchanged. A value of 0 means no interval has been
     * chosen or read yet.
     */
    private var samplingInterval = 0

    /**
     * Activity-scoped view model that holds the device address, the BLE manager and the
     * connectionState LiveData used below.
     */
    private val viewModel: IndustryConnectViewModel by viewModels()

    /**
     * Defaults in °C until the unit is read. The read path falls back to the same 2–20, 15–30 and
     * 50–60 values when the device reports -128.
     */
    private var temperatureAlarm1Low = 2f
    private var temperatureAlarm1High = 20f
    private var humidityLow = 50f
    private var humidityHigh = 60f
    private var temperatureAlarm2Low = 15f
    private var temperatureAlarm2High = 30f
    /**
     * Shown whenever an alarm is off or either of its bounds is the -128 sentinel.
     */
    private val placeholderText = "****"

    /**
     * Lazy, so the listener is built on first use in bindListeners, after findViews has set the
     * lateinit views it touches.
     */
    private val temperatureAlarm1ClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            showTemperature1PickerView()
        }
    }

    /**
     * Runs on user toggles. It also runs when the read path or setAlarmControlsEnabled assigns
     * isChecked, but only if the state actually changes. Turning on re-renders the held range,
     * e.g. 2.0°C--20.0°C, since Float text keeps its decimal. Turning off shows placeholderText
     * but keeps the held bounds, so switching back on restores them.
     */
    private val temperatureAlarm1CheckListener: CompoundButton.OnCheckedChangeListener by lazy {
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            temperatureAlarmTv1.setTextColor(
                ContextCompat.getColor(
                    this@IndustrySensorConfigurationActivity,
                    if (isChecked) R.color.main_color else R.color.color_gray
                )
            )
            val displayText = if (isChecked) {
                // If either bound is -128 there is no usable range, so the placeholder is shown
                // even though the switch is on.
                if (temperatureAlarm1Low != -128f && temperatureAlarm1High != -128f) {
                    StringBuilder().apply {
                        if (temperatureUnit == 1) {
                            append(temperatureAlarm1Low)
                            append("°F--")
                            append(temperatureAlarm1High)
                            append("°F")
                        } else {
                            append(temperatureAlarm1Low)
                            append("°C--")
                            append(temperatureAlarm1High)
                            append("°C")
                        }
                    }.toString()
                } else {
                    placeholderText
                }
            } else {
                placeholderText
            }
            temperatureAlarmTv1.text = displayText
            // Disabling the row stops its picker from opening while the alarm is off.
            temperatureAlarmGroup1.isEnabled = isChecked
        }
    }

    private val temperatureAlarm2ClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            showTemperature2PickerView()
        }
    }

    /**
     * Same rendering as the first temperature alarm, applied to the second pair of bounds.
     */
    private val temperatureAlarm2CheckListener: CompoundButton.OnCheckedChangeListener by lazy {
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            temperatureAlarmTv2.setTextColor(
                ContextCompat.getColor(
                    this@IndustrySensorConfigurationActivity,
                    if (isChecked) R.color.main_color else R.color.color_gray
                )
            )
            val displayText = if (isChecked) {
                if (temperatureAlarm2Low != -128f && temperatureAlarm2High != -128f) {
                    StringBuilder().apply {
                        if (temperatureUnit == 1) {
                            append(temperatureAlarm2Low)
                            append("°F--")
                            append(temperatureAlarm2High)
                            append("°F")
                        } else {
                            append(temperatureAlarm2Low)
                            append("°C--")
                            append(temperatureAlarm2High)
                            append("°C")
                        }
                    }.toString()
                } else {
                    placeholderText
                }
            } else {
                placeholderText
            }
            temperatureAlarmTv2.text = displayText
            temperatureAlarmGroup2.isEnabled = isChecked
        }
    }


    private val humidityAlarmClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            showHumidityPickerView()
        }
    }

    private val humidityAlarmCheckListener: CompoundButton.OnCheckedChangeListener by lazy {
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            humidityAlarmTv.setTextColor(
                ContextCompat.getColor(
                    this@IndustrySensorConfigurationActivity,
                    if (isChecked) R.color.main_color else R.color.color_gray
                )
            )
            // Humidity needs no unit branch; the bounds are shown as read or picked, e.g.
            // 50.0%--60.0%.
            val displayText = if (isChecked) {
                if (humidityLow != -128f && humidityHigh != -128f) {
                    "$humidityLow%--$humidityHigh%"
                } else {
                    placeholderText
                }
            } else {
                placeholderText
            }
            humidityAlarmTv.text = displayText
            humidityAlarmGroup.isEnabled = isChecked
        }
    }


    private val samplingIntervalClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            showSamplingIntervalDialog()
        }
    }

    /**
     * The interval switch gates all three alarms. Turning it off calls
     * setAlarmControlsEnabled(false), which unchecks their switches and so runs their check
     * listeners, and every alarm label falls back to placeholderText.
     */
    private val samplingIntervalCheckListener: CompoundButton.OnCheckedChangeListener by lazy {
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            samplingIntervalTv.setTextColor(
                ContextCompat.getColor(
                    this@IndustrySensorConfigurationActivity,
                    if (isChecked) R.color.main_color else R.color.color_gray
                )
            )
            if (isChecked) {
                setAlarmControlsEnabled(true)
                // The read path and the interval picker use this same h/m/s formatting, so all
                // three render the interval the same way.
                samplingIntervalTv.text = "${DataUtil.getHour(samplingInterval)}h${DataUtil.getMinute(samplingInterval)}m${DataUtil.getSecond(samplingInterval)}s"
                samplingIntervalGroup.isEnabled = true
            } else {
                setAlarmControlsEnabled(false)
                samplingIntervalTv.text = placeholderText
                samplingIntervalGroup.isEnabled = false
            }
        }
    }


    override fun getLayoutResId() = R.layout.activity_industry_sensor_configuration

    /**
     * Order matters here. The address must be on the view model before any query. findViews must
     * run before bindListeners, because the lazy listeners touch the lateinit views.
     * queryTemperatureUnit starts the read chain last, once views and listeners exist.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        readMacFromIntent()
        initToolbar()
        findViews()
        bindListeners()
        observeConnection()
        queryTemperatureUnit()
    }

    /**
     * Removes the connection-state observer that observeConnection added.
     */
    override fun onDestroy() {
        super.onDestroy()
        unobserveConnection()
    }

    /**
     * Leaves viewModel.mac unchanged when there is no intent. A missing extra sets it to null.
     */
    private fun readMacFromIntent() {
        // 使用 let 处理可能的空情况
        intent?.let { intent ->
            viewModel.mac = intent.getStringExtra("mac_key")
        }
    }


    /**
     * Sets the title text, then hands the toolbar to setupToolbar from BaseSensorActivity.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.sensor_configuration)
        setupToolbar(toolbar)
    }

    private fun findViews() {
        temperatureAlarmGroup1 = findViewById(R.id.temperature_alarm_group1)
        temperatureAlarmTv1 = findViewById(R.id.alarm_temperature1_tv)
        temperatureAlarm1Switch = findViewById(R.id.switch_temperature1_alarm)

        temperatureAlarmGroup2 = findViewById(R.id.temperature_alarm_group2)
        temperatureAlarmTv2 = findViewById(R.id.alarm_temperature2_tv)
        temperatureAlarm2Switch = findViewById(R.id.switch_temperature2_alarm)

        humidityAlarmGroup = findViewById(R.id.humidity_alarm_group)
        humidityAlarmTv = findViewById(R.id.alarm_humidity_tv)
        humidityAlarmSwitch = findViewById(R.id.switch_humidity_alarm)

        samplingIntervalGroup = findViewById(R.id.samplingInterval_alarm_group)
        samplingIntervalTv = findViewById(R.id.alarm_samplingInterval_tv)
        samplingIntervalSwitch = findViewById(R.id.switch_samplingInterval_alarm)

        confirmBtn = findViewById(R.id.config_btn)
    }

    /**
     * Row clicks open pickers and switch toggles re-render rows. The confirm click only opens the
     * approval dialog.
     */
    private fun bindListeners() {
        temperatureAlarmGroup1.setOnClickListener(temperatureAlarm1ClickListener)
        temperatureAlarm1Switch.setOnCheckedChangeListener(temperatureAlarm1CheckListener)

        temperatureAlarmGroup2.setOnClickListener(temperatureAlarm2ClickListener)
        temperatureAlarm2Switch.setOnCheckedChangeListener(temperatureAlarm2CheckListener)

        humidityAlarmGroup.setOnClickListener(humidityAlarmClickListener)
        humidityAlarmSwitch.setOnCheckedChangeListener(humidityAlarmCheckListener)

        samplingIntervalGroup.setOnClickListener(samplingIntervalClickListener)
        samplingIntervalSwitch.setOnCheckedChangeListener(samplingIntervalCheckListener)

        confirmBtn.setOnClickListener(ClickThrottleListener { showConfigTipDialog() })
    }

    /**
     * Registers the view model's connection listener with the BLE manager, then observes
     * connectionState, bound to this activity's lifecycle.
     */
    private fun observeConnection() {
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionStateObserver)
    }

    private fun unobserveConnection() {
        viewModel.connectionState.removeObserver(connectionStateObserver)
    }

    /**
     * Calls queryIndustryHTSensorConfiguration from inside the coroutine, so the configuration is
     * read only after temperatureUnit is set. Starting both at once would let the read convert
     * thresholds with the default unit 0.
     */
    private fun queryTemperatureUnit() {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val v = viewModel.queryTemperatureUnit()
            WaitDialogHelper.dismiss()
            temperatureUnit = v
            // The °C defaults are held in the shown unit, as the read thresholds are.
            if (temperatureUnit == 1) {
                temperatureAlarm1Low = NumUtils.translateTemp(temperatureAlarm1Low, 1)
                temperatureAlarm1High = NumUtils.translateTemp(temperatureAlarm1High, 1)
                temperatureAlarm2Low = NumUtils.translateTemp(temperatureAlarm2Low, 1)
                temperatureAlarm2High = NumUtils.translateTemp(temperatureAlarm2High, 1)
            }
            queryIndustryHTSensorConfiguration()
        }
    }

    /**
     * Reads the device configuration into the fields and views; a null result leaves every field
     * and label as it was. htSettingData must hold at least two entries. Index 0 carries the first
     * temperature alarm and the humidity alarm, and index 1 the second temperature alarm, matching
     * the order applyConfiguration writes.
     */
    private fun queryIndustryHTSensorConfiguration() {
        // 使用 lifecycleScope.launch 启动协程
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val config = viewModel.queryIndustryHTSensorConfiguration()
            WaitDialogHelper.dismiss()

            // 使用 let 处理 config 非空的情况
            config?.let { sensorConfig ->
                val settings = sensorConfig.htSettingData

                // 处理第一个温度警报的配置
                if (settings[0].isOpenAlarmTemperature) {
                    // A -128 in either bound selects the fallback pair. For unit 1, both real
                    // bounds and fallbacks go through translateTemp. Otherwise real bounds are
                    // kept as read and fallbacks go through setScale(…, 1).
                    if (settings[0].lowTemperature != -128f && settings[0].highTemperature != -128f) {
                        temperatureAlarm1Low = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(settings[0].lowTemperature, 1)
                        } else {
                            settings[0].lowTemperature
                        }
                        temperatureAlarm1High = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(settings[0].highTemperature, 1)
                        } else {
                            settings[0].highTemperature
                        }
                    } else {
                        temperatureAlarm1Low = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(2f, 1)
                        } else {
                            NumUtils.setScale(2f, 1)
                        }
                        temperatureAlarm1High = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(20f, 1)
                        } else {
                            NumUtils.setScale(20f, 1)
                        }
                    }
                    temperatureAlarmTv1.text = buildString {
                        if (temperatureUnit == 1) {
                            append(temperatureAlarm1Low)
                            append("°F--")
                            append(temperatureAlarm1High)
                            append("°F")
                        } else {
                            append(temperatureAlarm1Low)
                            append("°C--")
                            append(temperatureAlarm1High)
                            append("°C")
                        }
                    }
                } else {
                    // When the alarm is off only the label changes. The held bounds keep their
                    // current values, ready for when the user turns the switch on.
                    temperatureAlarmTv1.text = placeholderText
                }

                // Set after the label. If this flips the switch, its check listener re-renders the
                // same text; if the state is unchanged, the label written above stands.
                temperatureAlarm1Switch.isChecked = settings[0].isOpenAlarmTemperature

                // 处理湿度警报的配置
                if (settings[0].isOpenAlarmHumidity) {
                    // Humidity bounds are used as read, with no unit conversion. The fallback
                    // label is written as a literal rather than built from the fields.
                    if (settings[0].lowHumidity != -128f && settings[0].highHumidity != -128f) {
                        humidityLow = settings[0].lowHumidity
                        humidityHigh = settings[0].highHumidity
                        humidityAlarmTv.text = "$humidityLow%--$humidityHigh%"
                    } else {
                        humidityAlarmTv.text = "50%--60%"
                        humidityLow = 50f
                        humidityHigh = 60f
                    }
                } else {
                    humidityAlarmTv.text = placeholderText
                }

                humidityAlarmSwitch.isChecked = settings[0].isOpenAlarmHumidity

                // 处理第二个温度警报的配置
                if (settings[1].isOpenAlarmTemperature) {
                    // Same conversion rules as index 0, applied to the second temperature alarm.
                    if (settings[1].lowTemperature != -128f && settings[1].highTemperature != -128f) {
                        temperatureAlarm2Low = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(settings[1].lowTemperature, 1)
                        } else {
                            settings[1].lowTemperature
                        }
                        temperatureAlarm2High = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(settings[1].highTemperature, 1)
                        } else {
                            settings[1].highTemperature
                        }
                    } else {
                        temperatureAlarm2Low = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(15f, 1)
                        } else {
                            NumUtils.setScale(15f, 1)
                        }
                        temperatureAlarm2High = if (temperatureUnit == 1) {
                            NumUtils.translateTemp(30f, 1)
                        } else {
                            NumUtils.setScale(30f, 1)
                        }
                    }
                    temperatureAlarmTv2.text = buildString {
                        if (temperatureUnit == 1) {
                            append(temperatureAlarm2Low)
                            append("°F--")
                            append(temperatureAlarm2High)
                            append("°F")
                        } else {
                            append(temperatureAlarm2Low)
                            append("°C--")
                            append(temperatureAlarm2High)
                            append("°C")
                        }
                    }
                } else {
                    temperatureAlarmTv2.text = placeholderText
                }

                temperatureAlarm2Switch.isChecked = settings[1].isOpenAlarmTemperature

                // Copied as the device reports it; the interval switch is not touched here.
                samplingInterval = sensorConfig.samplingInterval
                samplingIntervalTv.text = "${DataUtil.getHour(samplingInterval)}h${DataUtil.getMinute(samplingInterval)}m${DataUtil.getSecond(samplingInterval)}s"
            }
        }
    }


    /**
     * Sends the packed settings and reports the Boolean result with a short toast. The fields are
     * not read back from the device afterwards.
     */
    private fun setIndustryHTSensorConfiguration(
        htSettingData: List<HTSensorSettingData>,
        samplingInterval: Int
    ) {
        // 使用 lifecycleScope.launch 启动协程
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val res = viewModel.setIndustryHTSensorConfiguration(htSettingData, samplingInterval)
            WaitDialogHelper.dismiss()

            // 判断配置是否成功
            if (res) {
                ToastUtils.showShort(getString(R.string.config_success))
            } else {
                ToastUtils.showShort(getString(R.string.config_fail))
            }
        }
    }


    /**
     * Created as a property initializer during construction, so it already exists when
     * onViewsReady and onDestroy reference it. The same instance must be passed to observe and to
     * removeObserver.
     */
    private val connectionStateObserver = Observer<MSensorConnectionState> { state ->
        onConnectionStateChanged(state)
    }

    /**
     * Only Disconnect has an effect: it sets RESULT_OK and finishes the activity. Other listed
     * states are only logged, and null or unlisted states are ignored.
     */
    private fun onConnectionStateChanged(state: MSensorConnectionState?) {
        when (state) {
            MSensorConnectionState.Connecting -> Log.e("connectionListener", "ConnectionState.Connecting")
            MSensorConnectionState.Connected -> Log.e("connectionListener", "ConnectionState.Connected")
            MSensorConnectionState.ConnectComplete -> Log.e("connectionListener", "ConnectionState.Connect_Complete")
            MSensorConnectionState.Disconnect -> {
                Log.e("connectionListener", "ConnectionState.Disconnect")
                setResult(Activity.RESULT_OK)
                finish()
            }

            else -> {}
        }
    }



    /**
     * Enabling restores interactivity without changing any switch state. Disabling also unchecks
     * the three alarm switches, which runs their check listeners and resets their labels. The
     * first temperature row is toggled through isEnabled, while the second temperature row and the
     * humidity row are toggled through isClickable.
     */
    private fun setAlarmControlsEnabled(enabled: Boolean) {
        if (enabled) {
            // 如果启用，则设置组件为可用
            temperatureAlarmGroup1.isEnabled = true
            temperatureAlarm1Switch.isEnabled = true
            temperatureAlarmGroup2.isClickable = true
            temperatureAlarm2Switch.isEnabled = true
            humidityAlarmGroup.isClickable = true
            humidityAlarmSwitch.isEnabled = true

        } else {
            // 如果禁用，则重置组件状态
            temperatureAlarm1Switch.apply {
                // Disabling before unchecking still fires the check listener, because a
                // CompoundButton notifies on a checked-state change whether or not it is enabled.
                isEnabled = false
                isChecked = false
            }
            temperatureAlarmGroup1.isEnabled = false

            temperatureAlarm2Switch.apply {
                isChecked = false
                isEnabled = false
            }
            temperatureAlarmGroup2.isClickable = false

            humidityAlarmSwitch.apply {
                isChecked = false
                isEnabled = false
            }

            humidityAlarmGroup.isClickable = false

        }
    }

    /**
     * Validates the ranges first. It then converts the held fields into two HTSensorSettingData
     * records, in the order the read path expects, and hands them to
     * setIndustryHTSensorConfiguration.
     */
    private fun applyConfiguration() {

        // 检查警报温度设置是否有重叠
        if (temperatureAlarm1Switch.isChecked && temperatureAlarm2Switch.isChecked) {
            // With both temperature alarms on, the two ranges must overlap. If one range ends at
            // or below where the other starts, a toast shows and nothing is sent. For example,
            // 2–20 and 15–30 pass because 20 > 15 and 30 > 2, while 2–10 and 15–30 stop here
            // because 10 <= 15.
            if (temperatureAlarm1High <= temperatureAlarm2Low || temperatureAlarm2High <= temperatureAlarm1Low) {
                ToastUtils.showLong(getString(R.string.two_alarm_temperature_is_error))
                return
            }
        }

        // 用来保存两个配置项
        val htSensorSettings = mutableListOf<HTSensorSettingData>()
        // Record 0 holds the first temperature alarm plus humidity. An off alarm sends -128 for
        // both bounds, the same sentinel the read path treats as no range.
        val temperatureHumiditySetting = HTSensorSettingData()

        // 设置第一个配置项（温湿度）
        if (temperatureAlarm1Switch.isChecked) {
            temperatureHumiditySetting.apply {
                // For unit 1, the held bounds pass through translateHuaTemp before sending,
                // mirroring the translateTemp call the read path applied when loading them.
                highTemperature = if (temperatureUnit == 1) {
                    NumUtils.translateHuaTemp(temperatureAlarm1High)
                } else {
                    temperatureAlarm1High
                }
                lowTemperature = if (temperatureUnit == 1) {
                    NumUtils.translateHuaTemp(temperatureAlarm1Low)
                } else {
                    temperatureAlarm1Low
                }
            }
        } else {
            temperatureHumiditySetting.apply {
                highTemperature = -128f
                lowTemperature = -128f
            }
        }

        if (humidityAlarmSwitch.isChecked) {
            temperatureHumiditySetting.apply {
                // Humidity bounds are sent as held, with no unit conversion.
                highHumidity = humidityHigh
                lowHumidity = humidityLow
            }
        } else {
            temperatureHumiditySetting.apply {
                highHumidity = -128f
                lowHumidity = -128f
            }
        }

        temperatureHumiditySetting.apply {
            isOpenAlarmTemperature = temperatureAlarm1Switch.isChecked
            isOpenAlarmHumidity = humidityAlarmSwitch.isChecked
        }

        // 设置第二个配置项（温度）
        val temperatureSetting = HTSensorSettingData().apply {
            if (temperatureAlarm2Switch.isChecked) {
                highTemperature = if (temperatureUnit == 1) {
                    NumUtils.translateHuaTemp(temperatureAlarm2High)
                } else {
                    temperatureAlarm2High
                }
                lowTemperature = if (temperatureUnit == 1) {
                    NumUtils.translateHuaTemp(temperatureAlarm2Low)
                } else {
                    temperatureAlarm2Low
                }
            } else {
                highTemperature = -128f
                lowTemperature = -128f
            }
            highHumidity = -128f
            lowHumidity = -128f
        }

        temperatureSetting.apply {
            isOpenAlarmTemperature = temperatureAlarm2Switch.isChecked
            isOpenAlarmHumidity = false
        }

        // 获取采样间隔
        val samplingInterval = samplingInterval

        // 将两个配置项添加到列表中
        htSensorSettings.add(temperatureHumiditySetting)
        htSensorSettings.add(temperatureSetting)

        // 设置 HT 传感器配置
        setIndustryHTSensorConfiguration(htSensorSettings, samplingInterval)
    }


    /**
     * This is the only route to applyConfiguration. The positive button dismisses the dialog and
     * then applies the settings; the negative button only dismisses it.
     */
    private fun showConfigTipDialog() {
        DialogUtil.showCommonDialog(
            context = this,
            title = getString(R.string.alarm),
            "${getString(R.string.need_config)}",
            positiveAction = { _, cd ->
                cd.dismiss()
                applyConfiguration()
            },
            negativeAction = { cd -> cd.dismiss() }
        )
    }

    /**
     * 展示采样间隔选择弹窗
     */
    private fun showSamplingIntervalDialog() {
        // Hours range over 0–24 and minutes and seconds over 0–59, so the largest interval is
        // 24*3600 + 59*60 + 59 = 89999 seconds.
        val samplingIntervalDialog = SelectHourMinuteSecondTimeDialogFragment().apply {
            setRanges(0, 24, 0, 59, 0, 59)
            // Preselects the current interval. When the interval is 0, the seconds wheel is
            // derived from 30 instead, while hours and minutes still come from 0.
            setSelectedTime(
                DataUtil.getHour(samplingInterval),
                DataUtil.getMinute(samplingInterval),
                DataUtil.getSecond(if (samplingInterval == 0) 30 else samplingInterval)
            )
            setUnits(
                this@IndustrySensorConfigurationActivity.getString(R.string.hours),
                this@IndustrySensorConfigurationActivity.getString(R.string.minutes),
                this@IndustrySensorConfigurationActivity.getString(R.string.second)
            )
            setCallback(object : RangeSelectListener<Int> {
                // A 0h 0m 0s choice is rejected with a toast and the previous interval is kept.
                // Any other choice replaces samplingInterval and its label at once, before Confirm
                // is pressed.
                override fun onRangeSelected(item1: Int, item2: Int, item3: Int) {
                    val hour = item1.toInt()
                    val minute = item2.toInt()
                    val second = item3.toInt()

                    // 计算新的采样间隔
                    val selectInterval = (hour * 60) * 60 + minute * 60 + second

                    // 检查采样间隔是否为0
                    if (selectInterval == 0) {
                        ToastUtils.showShort(this@IndustrySensorConfigurationActivity.getString(R.string.sampl_interval_zone))
                        return
                    }

                    LogUtils.d("hour = $hour,minute = $minute,hour = $second")
                    LogUtils.d("selectInterval = $selectInterval")

                    // 更新采样间隔和相关的显示内容
                    samplingInterval = selectInterval
                    samplingIntervalTv.text = "${DataUtil.getHour(samplingInterval)}h${DataUtil.getMinute(samplingInterval)}m${DataUtil.getSecond(samplingInterval)}s"
                }
            })
        }

        samplingIntervalDialog.show(supportFragmentManager, "data_collection_interval_dialog")
    }

    /**
     * Opens the range picker seeded with the held humidity bounds, or with 50 and 60 if either
     * bound is -128; each seed passes through setScale(…, 0). The callback stores the picked pair
     * and relabels immediately, without checking the humidity switch.
     */
    private fun showHumidityPickerView() {
        // 检查并设置湿度的上下限
        val currentHumidityHigh = if (humidityLow == -128F || humidityHigh == -128F) 60F else humidityHigh
        val currentHumidityLow = if (humidityLow == -128F || humidityHigh == -128F) 50F else humidityLow

        // 创建湿度选择对话框
        DialogUtil.createIndustrialHTSelectAlarmValueDialog(
            context = this@IndustrySensorConfigurationActivity,
            isTemperature = false,
            isCelsius = temperatureUnit == 0,
            maxValue = NumUtils.setScale(currentHumidityHigh, 0),
            minValue = NumUtils.setScale(currentHumidityLow, 0),
            action = { low, high ->
                log("HtAlarmSettingActivity", "first=$low,second=$high")

                // 设置新的湿度上下限
                humidityHigh = high
                humidityLow = low

                // 更新显示文本
                humidityAlarmTv.text = "$humidityLow%--$humidityHigh%"
            }
        ).show(supportFragmentManager, "temperature select alarm")
    }

    /**
     * Seeded with the held first-alarm bounds, or with 2 and 20 if either bound is -128, each
     * passed through setScale(…, 0). The picked pair is stored in the unit shown on screen, which
     * is the unit applyConfiguration converts back from before sending.
     */
    private fun showTemperature1PickerView() {
        // 检查温度阈值，并设置合理的上下限
        val currentTemperatureAlarm1High = if (temperatureAlarm1Low == -128F || temperatureAlarm1High == -128F) 20F else temperatureAlarm1High
        val currentTemperatureAlarm1Low = if (temperatureAlarm1Low == -128F || temperatureAlarm1High == -128F) 2F else temperatureAlarm1Low

        // 创建温度选择对话框
        DialogUtil.createIndustrialHTSelectAlarmValueDialog(
            context = this@IndustrySensorConfigurationActivity,
            isTemperature = true,
            isCelsius = temperatureUnit == 0,
            maxValue = NumUtils.setScale(currentTemperatureAlarm1High, 0),
            minValue = NumUtils.setScale(currentTemperatureAlarm1Low, 0),
            action = { low, high ->
                log("HtAlarmSettingActivity", "first=$low,second=$high")

                // 更新温度报警上下限
                temperatureAlarm1High = high
                temperatureAlarm1Low = low

                // 更新显示的温度范围
                val temperatureRange = StringBuilder().apply {
                    if (temperatureUnit == 1) {
                        append(temperatureAlarm1Low)
                        append("°F--")
                        append(temperatureAlarm1High)
                        append("°F")
                    } else {
                        append(temperatureAlarm1Low)
                        append("°C--")
                        append(temperatureAlarm1High)
                        append("°C")
                    }
                }.toString()

                temperatureAlarmTv1.text = temperatureRange
            }
        ).show(supportFragmentManager, "temperature select alarm")
    }

    /**
     * Same flow as the first alarm's picker, over the second pair of bounds, with 15 and 30 as the
     * seed fallback.
     */
    private fun showTemperature2PickerView() {
        // 设置温度警报的默认值
        val currentTemperatureAlarm2High = if (temperatureAlarm2Low == -128F || temperatureAlarm2High == -128F) 30F else temperatureAlarm2High
        val currentTemperatureAlarm2Low = if (temperatureAlarm2Low == -128F || temperatureAlarm2High == -128F) 15F else temperatureAlarm2Low

        // 创建温度选择对话框
        DialogUtil.createIndustrialHTSelectAlarmValueDialog(
            context = this@IndustrySensorConfigurationActivity,
            isTemperature = true,
            isCelsius = temperatureUnit == 0,
            maxValue = NumUtils.setScale(currentTemperatureAlarm2High, 0),
            minValue = NumUtils.setScale(currentTemperatureAlarm2Low, 0),
            action = { low, high ->
                log("HtAlarmSettingActivity", "first=$low,second=$high")

                // 更新温度报警上下限
                temperatureAlarm2High = high
                temperatureAlarm2Low = low

                // 构造提示文本
                val temperatureRange = StringBuilder().apply {
                    if (temperatureUnit == 1) {
                        append(temperatureAlarm2Low)
                        append("°F--")
                        append(temperatureAlarm2High)
                        append("°F")
                    } else {
                        append(temperatureAlarm2Low)
                        append("°C--")
                        append(temperatureAlarm2High)
                        append("°C")
                    }
                }.toString()

                // 更新提示文本
                temperatureAlarmTv2.text = temperatureRange
            }
        ).show(supportFragmentManager, "temperature select alarm")
    }


}
