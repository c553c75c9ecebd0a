/*
 * Renders one scanned industrial sensor as a list row: a humidity-and-temperature variant and a
 * temperature-only variant, each filling its own generated view binding from the frames cached on
 * a SensorModule. Each holder's bindSensor picks a display name, shows the mark icon and battery,
 * and formats the temperature in the frame's unit. When the stored IndustrialHtSensorInfo has the
 * same MAC address as the sensor, updateAlarmState compares the readings with the stored alarm
 * limits and picks a status string and color. Otherwise the row shows the close-alarm text. Both
 * holders share the context and the Celsius-to-Fahrenheit helper from the sealed parent.
 */
package com.valnora.sensor.client.view.holder

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import app.ext.getDrawable
import app.ext.getString2
import com.valnora.sensor.ble.bean.SensorModule
import com.valnora.sensor.ble.enums.DeviceExceptionEnum
import com.valnora.sensor.ble.utils.NumberUtil
import com.valnora.sensor.blev3.bean.IndustrialHtSensor
import com.valnora.sensor.blev3.enums.HtFrameType
import com.valnora.sensor.blev3.frames.ht.DeviceStaticInfoFrame
import com.valnora.sensor.blev3.frames.ht.HtFrame
import com.valnora.sensor.blev3.frames.ht.IndustrialHtFrame
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.SensorHolder
import com.valnora.sensor.client.databinding.ItemScanIndustrialHtListBinding
import com.valnora.sensor.client.databinding.ItemScanIndustrialTListBinding
import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo

/**
 * The context is taken once from the row view and is used to resolve strings and colors in both
 * holders' alarm logic.
 */
sealed class ScanItemHolder(view: View) : SensorHolder(view) {
    protected val context: Context = view.context

    /**
     * 摄氏度转华氏度
     */
    protected fun toFahrenheit(value: Float): Float {
        // Linear Celsius-to-Fahrenheit conversion. For example, 25 °C gives 25 × 1.8 + 32 = 77 °F.
        return value * 1.8f + 32
    }

    /**
     * Ht 工业级
     */
    class IndustrialHtHolder(private val binding: ItemScanIndustrialHtListBinding) : ScanItemHolder(binding.root) {
        /**
         * The sensor must actually be an IndustrialHtSensor, because the unchecked cast on the
         * next line throws otherwise. sensorInfo may be null, and the row then shows the
         * close-alarm text.
         */
        fun bindSensor(sensor: SensorModule, sensorInfo: IndustrialHtSensorInfo?) {
            val industrialHtSensor: IndustrialHtSensor = sensor as IndustrialHtSensor
            binding.setSensorModule(industrialHtSensor)
            // If this frame has not been received, the whole apply block is skipped and name,
            // readings and alarm text are left as they were. The signal icon and battery below are
            // still updated.
            val frame = sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME) as IndustrialHtFrame?
            frame?.apply {
                val frameName = binding.tvScanDeviceName
                // 获取保存的
                val deviceName = sensorInfo?.name
                // Name priority: the name carried in the frame, then the saved name from
                // sensorInfo, then the sensor's own name, and finally the fixed fallback text.
                if (!TextUtils.isEmpty(this.deviceName)) {
                    frameName.text = this.deviceName
                } else if (deviceName != null && deviceName.isNotEmpty()) {
                    frameName.text = deviceName
                } else if (!TextUtils.isEmpty(industrialHtSensor.name)) {
                    binding.tvScanDeviceName.text = industrialHtSensor.name
                } else { // 获取不到名字时
                    frameName.text = "Industrial HT"
                }
                this.isMarked.apply {
                    binding.ivMarked.visibility = if (this) View.VISIBLE else View.GONE
                }
                // Raw toString values are written first. The normal-status branch replaces them
                // with formatted text carrying units, and the exception branch leaves them as they
                // are.
                binding.tvCircleTemperature.text = this.temperature.toString()
                binding.tvCircleHumidity.text = this.humidity.toString()
                if (this.sensorStatus.equals(DeviceExceptionEnum.NormalGood)) {
                    binding.clException.visibility = View.GONE
                    binding.llNormalUse.visibility = View.VISIBLE
                    val temperature = this.temperature
                    val humidity = this.humidity
                    // Only a unit value of 1 means Fahrenheit; any other value is shown as
                    // Celsius. For example, 20.0 with unit 1 becomes formatValue(68.0) followed by
                    // the °F unit string.
                    val temperatureText = if (this.temperatureUnit == 1) {
                        NumberUtil.formatValue(toFahrenheit(temperature)).toString() + getString2(R.string.unit_f)
                    } else {
                        NumberUtil.formatValue(temperature).toString() + getString2(R.string.unit_c)
                    }
                    binding.tvCircleTemperature.text = temperatureText
                    val humidityText = NumberUtil.formatValue(this.humidity).toString() + "%"
                    binding.tvCircleHumidity.text = humidityText
                    // Stored alarm limits are applied only when the saved info belongs to this
                    // same MAC address. Otherwise the row shows the close-alarm text in the main
                    // color.
                    if (sensorInfo == null || sensorInfo.macAddress != sensor.macAddress)
                        showAlarmText(
                            context.getText(R.string.close_alarm_comfortable).toString(),
                            ContextCompat.getColor(context, R.color.main_color), binding
                        )
                    else {
                        updateAlarmState(temperature, humidity, sensorInfo, this.temperatureUnit != 1, binding)
                    }
                } else { // 传感器异常
                    binding.clException.visibility = View.VISIBLE
                    binding.llNormalUse.visibility = View.GONE
                    // SensorException and ScreenException get their own messages. Every other
                    // non-normal status falls back to the generic all-exception text.
                    val exceptionText = when (this.sensorStatus) {
                        DeviceExceptionEnum.SensorException -> R.string.sensor_exception
                        DeviceExceptionEnum.ScreenException -> R.string.screen_exception
                        else -> R.string.all_exception
                    }
                    binding.tvCircleException.text = getString2(exceptionText)
                }
            }
            // 设置信号值
            val rssi = sensor.rssi
            binding.ivScanSignal.background = getDrawable(
                when {
                    // The comparisons are strict and checked from the strongest level down. RSSI
                    // -25 is not above -25, so it gets signal_3. RSSI -60 fails the -50 test but
                    // passes -76.5, so it gets signal_2.
                    rssi > -25 -> {
                        R.drawable.signal_4
                    }
                    rssi > -50 -> {
                        R.drawable.signal_3
                    }
                    rssi > -76.5 -> {
                        R.drawable.signal_2
                    }

                    else -> {
                        R.drawable.signal_1
                    }
                }
            )
            // 设置电池
            val infoFrame = sensor.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME) as DeviceStaticInfoFrame?
            binding.batteryView.setPower(if (infoFrame != null) infoFrame.battery else 0)
        }

        /**
         * Writes the status text and its already-resolved color int into the comfort label.
         */
        private fun showAlarmText(text: String, @ColorInt color: Int, binding: ItemScanIndustrialHtListBinding) {
            binding.tvScanDeviceComfortable.text = text
            binding.tvScanDeviceComfortable.setTextColor(color)
        }


        /**
         * Chooses the status text from the combined temperature and humidity alarm state.
         */
        private fun updateAlarmState(temperature: Float, humidity: Float, info: IndustrialHtSensorInfo,
                                     celsius :Boolean,
                                     binding: ItemScanIndustrialHtListBinding) {
            // With every alarm disabled, or with isResetBefore set, the close-alarm text is shown
            // and no limits are examined.
            if ((!info.isAlarmHumidity && !info.isAlarmTemp1st && !info.isAlarmTemp2nd) || info.isResetBefore) {
                binding.tvScanDeviceComfortable.text = context.getString(R.string.close_alarm_comfortable)
                binding.tvScanDeviceComfortable.setTextColor(ContextCompat.getColor(context, R.color.main_color))
                return
            }
            // Both bounds keep this starting value of -10000 when no temperature alarm is enabled.
            var maxTemp = -10000f
            var minTemp = -10000f
            // With both temperature alarms on, the lower of the two maxima and the higher of the
            // two minima are kept. For example, 1st = 10..30 and 2nd = 15..25 gives minTemp 15 and
            // maxTemp 25.
            if (info.isAlarmTemp1st && info.isAlarmTemp2nd) {
                maxTemp =
                    if (info.alarmMaxTemp1st > info.alarmMaxTemp2nd) info.alarmMaxTemp2nd else info.alarmMaxTemp1st
                minTemp =
                    if (info.alarmMinTemp1st < info.alarmMinTemp2nd) info.alarmMinTemp2nd else info.alarmMinTemp1st
            } else if (!info.isAlarmTemp1st && info.isAlarmTemp2nd) {
                maxTemp = info.alarmMaxTemp2nd
                minTemp = info.alarmMinTemp2nd
            } else if (info.isAlarmTemp1st && !info.isAlarmTemp2nd) {
                maxTemp = info.alarmMaxTemp1st
                minTemp = info.alarmMinTemp1st
            }
            val maxHumidity = info.alarmMaxHumi
            val minHumidity = info.alarmMinHumi
            // This is reached only when a humidity alarm is on but no temperature alarm is on. If
            // the humidity limits also equal -10000, the comfortable text is shown.
            if (maxTemp == -10000f && minTemp == -10000f && maxHumidity == -10000 && minHumidity == -10000) {
                showAlarmText(
                    context.getText(R.string.comfortable_scan_comfortable).toString(),
                    ContextCompat.getColor(context, R.color.main_color), binding
                )
                return
            }

            var tempAlarmType = 0 //0=关闭 1=高温 2=低温 3=无
            // If the combined band is inverted (maxTemp < minTemp), the type stays 0 and
            // temperature is ignored. The upper bound is inclusive and the lower bound exclusive:
            // with band 15..25, a reading of 25 is high, 15 is normal and 14.9 is low.
            if (maxTemp >= minTemp&& (info.isAlarmTemp1st || info.isAlarmTemp2nd)) {
                tempAlarmType = if (temperature >= maxTemp) {
                    //高温报警
                    1
                } else if (temperature < minTemp) {
                    //低温报警
                    2
                } else { //正常温度
                    3
                }
            }
            var humidityAlarmType = 0
            if (info.isAlarmHumidity) {
                // Same inclusive-upper, exclusive-lower test against the stored humidity limits.
                // These limits are used only when the humidity alarm flag is set.
                humidityAlarmType = if (humidity >= maxHumidity) { //高湿
                    1
                } else if (humidity < minHumidity) { //低湿
                    2
                } else { //正常湿度
                    3
                }
            }
            var resId = 0

            val textColor: Int
            // When temperature has a state, it selects the string family and humidity refines it.
            // For example, high temperature with low humidity gives the t_high_h_low string.
            if (tempAlarmType != 0) {
                when (tempAlarmType) {
                    1 -> resId = when (humidityAlarmType) {
                        1 -> R.string.comfortable_scan_h_t_high //高温 高湿
                        2 -> R.string.comfortable_scan_t_high_h_low//高温 低湿
                        else -> R.string.comfortable_scan_temperature_high //高温
                    }
                    2 -> resId = when (humidityAlarmType) {
                        1 -> R.string.comfortable_scan_t_low_h_high//低温 高湿
                        2 -> R.string.comfortable_scan_h_t_low//低湿 低温
                        else -> R.string.comfortable_scan_temperature_low //低温
                    }
                    3 -> resId = when (humidityAlarmType) {
                        1 -> R.string.comfortable_scan_humidity_high
                        2 -> R.string.comfortable_scan_humidity_low
                        else -> R.string.comfortable_scan_comfortable //正常状态
                    }
                    else -> {
                    }
                }
                // The main color is used only when temperature is normal and humidity is neither
                // high nor low. Every other combination uses the warning color.
                textColor = if (tempAlarmType == 3 && humidityAlarmType != 1 && humidityAlarmType != 2) {
                    R.color.main_color
                } else {
                    R.color.temperature_no_comfortable
                }
            } else if (humidityAlarmType == 1) {
                resId = R.string.comfortable_scan_humidity_high
                textColor = R.color.temperature_no_comfortable
            } else if (humidityAlarmType == 2) {
                resId = R.string.comfortable_scan_humidity_low
                textColor = R.color.temperature_no_comfortable
            } else if (humidityAlarmType == 3) {
                resId = R.string.comfortable_scan_h_comfortable //正常状态
                textColor = R.color.main_color
            } else {
                // If neither alarm produced a state, the label is cleared to empty text.
                showAlarmText("", ContextCompat.getColor(context, R.color.main_color), binding)
                return
            }
            showAlarmText(
                context.getText(resId).toString(),
                ContextCompat.getColor(context, textColor), binding
            )
        }
    }


    /**
     * Temperature-only row; it shares the sentinel and band logic with the HT holder but has no
     * humidity or signal handling.
     */
    class IndustrialTempHolder(private val binding: ItemScanIndustrialTListBinding) : ScanItemHolder(binding.root) {

        /**
         * Unlike the HT holder, this returns before touching the name, battery or readings when
         * the frame is missing.
         */
        fun bindSensor(sensor: SensorModule, sensorInfo: IndustrialHtSensorInfo?) {
            binding.setSensorModule(sensor)
            // The industrial HT frame may not have been received yet. Without it the row is not
            // bound.
            val frame = sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME) as HtFrame? ?: return
            // Name priority matches the HT holder, with the temperature-only fallback text at the
            // end.
            val deviceName = if (!TextUtils.isEmpty(frame.deviceName)) {
                frame.deviceName
            } else {
                val name = sensorInfo?.name
                if (name != null && name.isNotEmpty()) {
                    name
                } else if (!TextUtils.isEmpty(sensor.name)) {
                    sensor.name
                } else {
                    "Industrial T"
                }
            }
            binding.tvScanDeviceName.text = deviceName
            // The mark flag here is an int, and only the value 1 shows the icon.
            binding.ivMarked.visibility = if (frame.isMark == 1) View.VISIBLE else View.GONE
            val infoFrame = sensor.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME) as DeviceStaticInfoFrame?
            binding.batteryView.setPower(infoFrame?.battery ?: 0)
            val temperature = frame.temperature

            // Same unit rule as the HT holder: 1 is Fahrenheit, anything else is Celsius.
            val temperatureText = if (frame.temperatureUnit == 1) {
                NumberUtil.formatValue(toFahrenheit(temperature)).toString() + getString2(R.string.unit_f)
            } else {
                NumberUtil.formatValue(temperature).toString() + getString2(R.string.unit_c)
            }
            binding.tvCircleTemperature.text = temperatureText
            // Limits are checked only when the stored info belongs to this sensor's MAC address.
            if (sensorInfo == null || sensorInfo.macAddress != sensor.macAddress)
                showAlarmText(
                    context.getText(R.string.close_alarm_comfortable).toString(),
                    ContextCompat.getColor(context, R.color.main_color), binding
                )
            else {
                updateAlarmState(temperature, sensorInfo, frame.temperatureUnit != 1, binding)
            }
        }

        private fun showAlarmText(text: String, @ColorInt color: Int, binding: ItemScanIndustrialTListBinding) {
            binding.tvScanDeviceComfortable.text = text
            binding.tvScanDeviceComfortable.setTextColor(color)
        }


        //0=关闭 1=超高报警 2=超低报警 3=正常
        private fun updateAlarmState(temperature: Float, info: IndustrialHtSensorInfo, C: Boolean, binding: ItemScanIndustrialTListBinding) {
            // With both temperature alarms off, or with isResetBefore set, the close-alarm text is
            // shown.
            if ((!info.isAlarmTemp1st && !info.isAlarmTemp2nd) || info.isResetBefore) {
                binding.tvScanDeviceComfortable.text = context.getString(R.string.close_alarm_comfortable)
                binding.tvScanDeviceComfortable.setTextColor(ContextCompat.getColor(context, R.color.main_color))
                return
            }
            var maxTemp = -10000f
            var minTemp = -10000f
            // Both enabled alarms are merged into their narrower overlap, as in the HT holder. For
            // example, 0..10 and 20..40 give maxTemp 10 and minTemp 20, which is an inverted band.
            if (info.isAlarmTemp1st && info.isAlarmTemp2nd) {
                maxTemp =
                    if (info.alarmMaxTemp1st > info.alarmMaxTemp2nd) info.alarmMaxTemp2nd else info.alarmMaxTemp1st
                minTemp =
                    if (info.alarmMinTemp1st < info.alarmMinTemp2nd) info.alarmMinTemp2nd else info.alarmMinTemp1st
            } else if (!info.isAlarmTemp1st && info.isAlarmTemp2nd) {
                maxTemp = info.alarmMaxTemp2nd
                minTemp = info.alarmMinTemp2nd
            } else if (info.isAlarmTemp1st && !info.isAlarmTemp2nd) {
                maxTemp = info.alarmMaxTemp1st
                minTemp = info.alarmMinTemp1st
            }
            // Both values keeping the -10000 start makes the row show the comfortable text.
            if (maxTemp == -10000f && minTemp == -10000f) {
                showAlarmText(
                    context.getText(R.string.comfortable_scan_comfortable).toString(),
                    ContextCompat.getColor(context, R.color.main_color), binding
                )
                return
            }
            val tempAlarmType: Int //0=关闭 1=高温报警 2=低温报警 3=正常温度

            // An inverted band, as in the 0..10 and 20..40 example, yields type 0. Type 0 is shown
            // as the close-alarm text.
            if (maxTemp < minTemp || (!info.isAlarmTemp1st && !info.isAlarmTemp2nd)) {
                tempAlarmType = 0
            } else if (temperature >= maxTemp) {
                //高温报警
                tempAlarmType = 1

            } else if (temperature < minTemp) {
                //低温报警
                tempAlarmType = 2

            } else {
                //正常温度
                tempAlarmType = 3

            }
            var resId = 0
            val textColor: Int
            // High and low readings use the warning color. Normal and type-0 readings use the main
            // color.
            if (tempAlarmType == 1) {
                resId = R.string.comfortable_scan_temperature_high

                textColor = R.color.temperature_no_comfortable
            } else if (tempAlarmType == 2) {
                resId = R.string.comfortable_scan_temperature_low

                textColor = R.color.temperature_no_comfortable
            } else if (tempAlarmType == 3) {
                resId = R.string.comfortable_scan_comfortable
                textColor = R.color.main_color
            } else if (tempAlarmType == 0) {
                resId = R.string.close_alarm_comfortable
                textColor = R.color.main_color
            } else {
                return
            }
            showAlarmText(
                context.getText(resId).toString(),
                ContextCompat.getColor(context, textColor), binding
            )

        }
    }
}
