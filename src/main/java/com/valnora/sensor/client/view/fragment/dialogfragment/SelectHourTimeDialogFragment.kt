/*
 * Shows a bottom-anchored dialog with two looping numeric wheels, each limited to its own min–max
 * range, with a label and a live value readout for each wheel. The setter methods must run before
 * the view is created, because onCreateView and initWheels read the labels, ranges and selection
 * only once, at that point. Wheel positions are zero-based indices, so each value shown or
 * reported is the index plus that wheel's minimum. Confirm passes both values to the listener and
 * then closes the dialog. Cancel only closes it.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.ui.callback.ClickThrottleListener
import app.util.DensityUtil
import com.contrarywind.view.WheelView
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.listener.ValueSelectListener
import com.valnora.sensor.client.databinding.DialogFragmentSelectHourTimeBinding
import com.bigkoo.pickerview.adapter.NumericWheelAdapter

class SelectHourTimeDialogFragment : DialogFragment() {
    private var minValue1 = 0
    private var maxValue1 = 0
    private var minValue2 = 0
    private var maxValue2 = 0
    /**
     * These hold wheel offsets from the minimum, not values. setSelection converts values into
     * these offsets.
     */
    private var selectedIndex1 = 0
    private var selectedIndex2 = 0

    private lateinit var firstWheel: WheelView
    private lateinit var secondWheel: WheelView

    private var label1: String? = null
    private var label2: String? = null
    private var listener: ValueSelectListener<Int>? = null
    private lateinit var binding: DialogFragmentSelectHourTimeBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_fragment_select_hour_time, container, false)
        firstWheel = binding.wvSelect1
        secondWheel = binding.wvSelect2

        binding.tvLabel1.text = label1
        binding.tvLabel2.text = label2

        binding.btnCancel.setOnClickListener(ClickThrottleListener { onCancelClicked(it) })
        binding.btnConfirm.setOnClickListener(ClickThrottleListener { onConfirmClicked(it) })

        initWheels()
        return binding.root
    }

    private fun initWheels() {
        // The adapter starts at min, so item index 0 on each wheel stands for that wheel's
        // minimum.
        firstWheel.setAdapter(NumericWheelAdapter(minValue1, maxValue1))
        secondWheel.setAdapter(NumericWheelAdapter(minValue2, maxValue2))

        firstWheel.setIsOptions(true)
        secondWheel.setIsOptions(true)

        // 设置初始选中值
        firstWheel.setCurrentItem(selectedIndex1)
        secondWheel.setCurrentItem(selectedIndex2)

        // 可选：设置循环滚动
        firstWheel.setCyclic(true)
        secondWheel.setCyclic(true)

        firstWheel.setOnItemSelectedListener { index ->
            // 每次滚动触发回调
            updateFirstLabel(index)
        }
        secondWheel.setOnItemSelectedListener { index ->
            updateSecondLabel(index)
        }
        // The readouts are filled here so they show the starting values before the user scrolls
        // either wheel.
        binding.tvCurrent1.text = (firstWheel.currentItem + minValue1).toString()
        binding.tvCurrent2.text = (secondWheel.currentItem + minValue2).toString()
    }

    private fun updateFirstLabel(index: Int) {
        // Converts an index into a value. For example, with a minimum of 1, index 5 shows as "6".
        binding.tvCurrent1.text = (index + minValue1).toString()
    }

    private fun updateSecondLabel(index: Int) {
        binding.tvCurrent2.text = (index + minValue2).toString()
    }

    private fun onCancelClicked(view: View?) {
        dismiss()
    }

    private fun onConfirmClicked(view: View?) {
        val index1 = firstWheel.currentItem
        val index2 = secondWheel.currentItem

        // For example, with ranges 0–23 and 0–59 and the wheels at indices 8 and 30, the listener
        // receives (8, 30). With no listener set, the dialog still closes.
        listener?.onSelectValue(index1 + minValue1, index2 + minValue2)
        dismiss()
    }

    override fun dismiss() {
        // The call does nothing unless the dialog exists and is showing.
        if (dialog != null && dialog!!.isShowing) {
            super.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is set up here, after the dialog exists. It sits at the bottom, raised 20 dp,
        // with a transparent background so the layout's own shape shows. Its width is 90% of the
        // screen, so a 1080 px wide display gives 972 px.
        dialog?.apply {
            window!!.apply {
                val params = attributes
                params.gravity = Gravity.BOTTOM
                params.y = DensityUtil.dp2px(SensorApp.getAppContext(), 20f)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes = params
                val metrics = DisplayMetrics()
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                setLayout((metrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }


    fun setLabels(first: String?, second: String?): SelectHourTimeDialogFragment {
        this.label1 = first
        this.label2 = second
        return this
    }

    /**
     * This must be called before the dialog is shown, because initWheels reads the range only
     * once.
     */
    fun setFirstRange(min: Int, max: Int): SelectHourTimeDialogFragment {
        this.minValue1 = min
        this.maxValue1 = max
        return this
    }

    fun setSecondRange(min: Int, max: Int): SelectHourTimeDialogFragment {
        this.minValue2 = min
        this.maxValue2 = max
        return this
    }

    fun setListener(listener: ValueSelectListener<Int>?): SelectHourTimeDialogFragment {
        this.listener = listener
        return this
    }

    /**
     * Call this after both range setters, because it subtracts the current minimums. For example,
     * with a minimum of 1, the value 5 is stored as index 4.
     */
    fun setSelection(index1: Int, index2: Int): SelectHourTimeDialogFragment {
        this.selectedIndex1 = if (index1 <= minValue1 && index1 >= maxValue1) {
            maxValue1
        } else {
            index1 - minValue1
        }
        this.selectedIndex2 = if (index2 <= minValue2 && index2 >= maxValue2) {
            maxValue2
        } else {
            index2 - minValue2
        }
        return this
    }

}
