/*
 * Configuration flows one way. setCelsius, setAlarmValues and setOnSelectListener store state,
 * onCreateView reads that state to build the four wheels, and the confirm click reads the wheel
 * positions back. Temperatures go through toShown when the wheels are built and through toCelsius
 * when they are read, so the unit must be set before the dialog is shown. Both buttons are wrapped
 * in ClickThrottleListener, and confirm calls the listener, if one is set, before it dismisses.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.callback.ClickThrottleListener
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.contrarywind.view.WheelView
import com.valnora.sensor.client.R

/**
 * Picks the four HT alarm thresholds: minimum and maximum temperature (whole degrees, -40..85 °C or
 * -40..185 °F) and minimum and maximum humidity (0..100 %). Thresholds come in and go out in
 * Celsius; in Fahrenheit mode the wheels show them converted.
 */
class SelectTempHumiDialogFragment : DialogFragment() {
    private var isCelsius = true
    private var maxTemp = 0f
    private var minTemp = 0f
    private var maxHumi = 0
    private var minHumi = 0
    private var listener: ((minTemp: Float, maxTemp: Float, minHumi: Int, maxHumi: Int) -> Unit)? = null

    private lateinit var minTempWheel: WheelView
    private lateinit var maxTempWheel: WheelView
    private lateinit var minHumiWheel: WheelView
    private lateinit var maxHumiWheel: WheelView

    fun setCelsius(celsius: Boolean) {
        isCelsius = celsius
    }

    fun setOnSelectListener(listener: (minTemp: Float, maxTemp: Float, minHumi: Int, maxHumi: Int) -> Unit) {
        this.listener = listener
    }

    /** Read when the dialog is shown. */
    fun setAlarmValues(maxTemp: Float, minTemp: Float, maxHumi: Int, minHumi: Int) {
        this.maxTemp = maxTemp
        this.minTemp = minTemp
        this.maxHumi = maxHumi
        this.minHumi = minHumi
    }

    private fun maxTempValue() = if (isCelsius) 85 else 185

    /**
     * Rounds to the nearest whole shown degree; for example, 25.3 °C in Fahrenheit mode gives 25.3
     * * 1.8 + 32 = 77.54, which is shown as 78.
     */
    private fun toShown(celsius: Float) = Math.round(if (isCelsius) celsius else celsius * 1.8f + 32)

    /**
     * This reverses toShown without rounding, so a round trip can drift: 78 °F comes back as (78 -
     * 32) / 1.8 ≈ 25.56 °C rather than the 25.3 that went in.
     */
    private fun toCelsius(shown: Int) = if (isCelsius) shown.toFloat() else (shown - 32) / 1.8f

    private fun initWheel(wheel: WheelView, min: Int, max: Int, value: Int) {
        wheel.adapter = NumericWheelAdapter(min, max)
        // Wheel items are indexed from zero, so the value is clamped into min..max and then
        // shifted by min; for example, -50 with min -40 clamps to -40, which is item 0.
        wheel.currentItem = value.coerceIn(min, max) - min
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_select_temp_humi, container, false)
        view.findViewById<TextView>(R.id.tv_temp_unit).text =
            getString(if (isCelsius) R.string.unit_c else R.string.unit_f)
        minTempWheel = view.findViewById(R.id.wv_min_temp)
        maxTempWheel = view.findViewById(R.id.wv_max_temp)
        minHumiWheel = view.findViewById(R.id.wv_min_humi)
        maxHumiWheel = view.findViewById(R.id.wv_max_humi)
        initWheel(minTempWheel, -40, maxTempValue(), toShown(minTemp))
        initWheel(maxTempWheel, -40, maxTempValue(), toShown(maxTemp))
        initWheel(minHumiWheel, 0, 100, minHumi)
        initWheel(maxHumiWheel, 0, 100, maxHumi)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(ClickThrottleListener { dismiss() })
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener(ClickThrottleListener {
            // Adding the temperature wheels' lower bound of -40 to the item index gives the shown
            // degree. The humidity wheels start at 0, so their index is already the percentage.
            listener?.invoke(
                toCelsius(minTempWheel.currentItem - 40),
                toCelsius(maxTempWheel.currentItem - 40),
                minHumiWheel.currentItem,
                maxHumiWheel.currentItem
            )
            dismiss()
        })
        return view
    }
}
