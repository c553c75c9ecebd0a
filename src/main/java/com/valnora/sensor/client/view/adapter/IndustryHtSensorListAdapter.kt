/*
 * Fills one scan-list row per industrial temperature-humidity sensor from two optional frames. The
 * industrial frame gives name, mark, status, temperature and humidity, and the static-info frame
 * gives the battery level. The sensor status decides whether the normal panel or the exception
 * panel is shown, and it also picks the exception text. Temperature is shown in Celsius or
 * Fahrenheit according to the frame's unit field. The RSSI selects one of four signal drawables.
 */
package com.valnora.sensor.client.view.adapter

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnora.sensor.ble.enums.DeviceExceptionEnum
import com.valnora.sensor.ble.utils.NumberUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.widget.BatteryView
import com.rennotia.industry.bean.IndustrialHtSensor
import com.valnora.sensor.blev3.enums.HtFrameType
import com.rennotia.industry.frames.DeviceStaticInfoFrame
import com.rennotia.industry.frames.IndustrialHtFrame

/**
 * 扫描到的设备列表适配器
 */
open class IndustryHtSensorListAdapter(dataList: MutableList<IndustrialHtSensor>?) :
    BaseQuickAdapter<IndustrialHtSensor, BaseViewHolder>(R.layout.item_scan_industrial_ht_list_new, dataList) {

    override fun convert(holder: BaseViewHolder, minewSensor: IndustrialHtSensor) {
        // Either frame may be missing; each field below falls back to a default when it is.
        val oemVersionFrame =
            minewSensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME) as IndustrialHtFrame?
        val staticInfoFrame =
            minewSensor.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME) as DeviceStaticInfoFrame?

        // 设置基本设备信息
        holder.setText(R.id.tv_scan_device_name, oemVersionFrame?.deviceName ?: minewSensor.name ?: "Industrial HT")
            .setText(R.id.tv_scan_device_mac, minewSensor.macAddress)
            .setVisible(R.id.iv_marked, oemVersionFrame?.isMarked ?: false)
            .setVisible(
                R.id.ll_normal_use, when (oemVersionFrame?.sensorStatus) {
                    // A null status hits the else branch, so a sensor with no frame still shows
                    // the normal panel.
                    DeviceExceptionEnum.NormalGood -> true
                    DeviceExceptionEnum.SensorException,
                    DeviceExceptionEnum.ScreenException,
                    DeviceExceptionEnum.AllException -> false
                    else -> true
                }
            )
            .setVisible(
                R.id.cl_exception, oemVersionFrame?.sensorStatus == DeviceExceptionEnum.SensorException ||
                        oemVersionFrame?.sensorStatus == DeviceExceptionEnum.ScreenException ||
                        oemVersionFrame?.sensorStatus == DeviceExceptionEnum.AllException
            )
            .setText(
                R.id.tv_circle_exception, context.getString(
                    when (oemVersionFrame?.sensorStatus) {
                        // The exception text is set even while its panel is hidden, and a null
                        // status gives the all-exception string.
                        DeviceExceptionEnum.SensorException -> R.string.sensor_exception
                        DeviceExceptionEnum.ScreenException -> R.string.screen_exception
                        else -> R.string.all_exception
                    }
                )
            )

        // 设置温湿度信息
        if (oemVersionFrame?.isTemperatureInvalid == true) {
            holder.setText(R.id.tv_circle_temperature, "N/A")
        } else {
            // 温度单位：0 为摄氏度，1 为华氏度
            holder.setText(
                R.id.tv_circle_temperature, when (oemVersionFrame?.temperatureUnit) {
                    // The !! is reached only when the unit matched, which needs a non-null frame;
                    // 25.0 shows in °C, and with unit 1 it shows as 77.0 in °F.
                    0 -> StringBuilder()
                        .append(NumberUtil.formatValue(oemVersionFrame!!.temperature))
                        .append(context.getString(R.string.unit_c))
                    1 -> StringBuilder()
                        .append(NumberUtil.formatValue(toFahrenheit(oemVersionFrame!!.temperature)))
                        .append(context.getString(R.string.unit_f))
                    else -> StringBuilder()
                        .append(NumberUtil.formatValue(0f))
                        .append(context.getString(R.string.unit_c))
                }
            )
        }

        // With no frame, the humidity text becomes "0%" rather than "N/A".
        if (oemVersionFrame?.isHumidityInvalid == true) {
            holder.setText(R.id.tv_circle_humidity, "N/A")
        } else {
            holder.setText(
                R.id.tv_circle_humidity,
                StringBuilder().append(if (oemVersionFrame == null) 0 else NumberUtil.formatValue(oemVersionFrame.humidity))
                    .append('%').toString()
            )
        }

        // A missing static-info frame shows zero battery.
        holder.getView<BatteryView>(R.id.bv_battery)
            .setPower(staticInfoFrame?.battery ?: 0)

        // 设置信号强度图标
        val mIvSignalCircle = holder.getView<ImageView>(R.id.iv_scan_signal)
        // The comparisons are strict, so -25 gives signal_3, -60 gives signal_2 and -80 gives
        // signal_1.
        val signalId: Int = if (minewSensor.rssi > -25) {
            R.drawable.signal_4
        } else if (minewSensor.rssi > -50) {
            R.drawable.signal_3
        } else if (minewSensor.rssi > -76.5) {
            R.drawable.signal_2
        } else {
            R.drawable.signal_1
        }
        val drawable = ContextCompat.getDrawable(context, signalId)
        // The icon is set as the view's background, not its image source.
        mIvSignalCircle.background = drawable
    }

    /**
     * Protected so subclasses of this open adapter can reuse it; 25 °C gives 25 × 1.8 + 32 = 77
     * °F.
     */
    protected fun toFahrenheit(celsius: Float): Float {
        return celsius * 1.8f + 32
    }
}
