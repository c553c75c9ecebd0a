package com.valnora.sensor.client.view.fragment.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.callback.ClickThrottleListener
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.contrarywind.view.WheelView
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R
import com.valnora.sensor.client.listener.ValueSelectListener
import kotlin.math.roundToInt

/**
 * Picks a lower and an upper alarm value, whole numbers within setValueRange. OK reports both to
 * the listener in hundredths (25 is reported as 2500), then dismisses; cancel only dismisses.
 * The setters must be called before the dialog is shown.
 */
open class SelectAlarmValueDialogFragment : BaseDialogFragment(), View.OnClickListener {
    /** What OK multiplies the picked whole values by. */
    protected open val reportScale = 100f
    private var rangeMin = 0
    private var rangeMax = 0
    /** null: no temperature unit was set, the values are percentages. */
    private var celsius: Boolean? = null
    private var minTitle: String? = null
    private var maxTitle: String? = null
    private var minValue = 0f
    private var maxValue = 0f
    private var listener: ValueSelectListener<Float>? = null
    private lateinit var minWheel: WheelView
    private lateinit var maxWheel: WheelView

    fun setValueRange(min: Int, max: Int) {
        rangeMin = min
        rangeMax = max
    }

    fun setCelsius(celsius: Boolean) {
        this.celsius = celsius
    }

    fun setTitles(minTitle: String, maxTitle: String) {
        this.minTitle = minTitle
        this.maxTitle = maxTitle
    }

    open fun setSelectedValues(minValue: Float, maxValue: Float) {
        this.minValue = minValue
        this.maxValue = maxValue
    }

    fun setValueSelectListener(listener: ValueSelectListener<Float>) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_select_alarm_value, container, false)
        view.findViewById<TextView>(R.id.tv_min_title).text = minTitle
        view.findViewById<TextView>(R.id.tv_max_title).text = maxTitle
        val unit = when (celsius) {
            true -> getString(R.string.unit_c)
            false -> getString(R.string.unit_f)
            null -> "%"
        }
        view.findViewById<TextView>(R.id.tv_min_unit).text = unit
        view.findViewById<TextView>(R.id.tv_max_unit).text = unit
        minWheel = view.findViewById(R.id.wv_min)
        maxWheel = view.findViewById(R.id.wv_max)
        for ((wheel, value) in listOf(minWheel to minValue, maxWheel to maxValue)) {
            wheel.adapter = NumericWheelAdapter(rangeMin, rangeMax)
            wheel.setIsOptions(true)
            // A value outside the range (e.g. one never set) starts at the nearest end.
            wheel.currentItem = (value.roundToInt() - rangeMin).coerceIn(0, rangeMax - rangeMin)
        }
        view.findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener(ClickThrottleListener(this))
        view.findViewById<View>(R.id.tv_dialog_ok).setOnClickListener(ClickThrottleListener(this))
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel -> dismiss()

            R.id.tv_dialog_ok -> {
                listener?.onSelectValue(
                    (minWheel.currentItem + rangeMin) * reportScale,
                    (maxWheel.currentItem + rangeMin) * reportScale
                )
                dismiss()
            }
        }
    }
}
