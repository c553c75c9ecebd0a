/*
 * Shows a bottom-anchored dialog with three cyclic wheels for picking hours, minutes and seconds,
 * and reports the choice through a RangeSelectListener. The chained setters store ranges, unit
 * labels, start positions and the callback in fields that onCreateView and setupWheels read, so
 * they must run before the view is created. setRanges must also come before setSelectedTime,
 * because the positions are computed from the ranges. Confirm rejects durations over maxHours
 * hours with a toast; otherwise it passes the values to the callback and dismisses.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import app.ui.callback.ClickThrottleListener
import app.util.DensityUtil
import app.util.ToastUtil

import com.contrarywind.view.WheelView
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.listener.RangeSelectListener
import com.valnora.sensor.client.databinding.DialogFragmentSelectHourMinuteSecondsBinding

class SelectHourMinuteSecondTimeDialogFragment :DialogFragment() {

    private lateinit var binding: DialogFragmentSelectHourMinuteSecondsBinding
    private var callback:RangeSelectListener<Int>?=null

    private var hourUnit:String?=null
    private var minuteUnit:String?=null
    private var secondUnit:String?=null
    private var minHours=0
    private var maxHours=0
    private var minMinutes=0
    private var maxMinutes =0
    private var minSeconds=0
    private var maxSeconds=0
    /**
     * These are zero-based wheel positions, not values; setSelectedTime computes them and
     * setupWheels applies them.
     */
    private var hourIndex=0
    private var minuteIndex=0
    private var secondIndex=0
    private lateinit var hourWheelView:WheelView
    private lateinit var minuteWheelView:WheelView
    private lateinit var secondWheelView:WheelView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.dialog_fragment_select_hour_minute_seconds,
                container,
                false
            )
        hourWheelView = binding.wvHour
        minuteWheelView = binding.wvMinute
        secondWheelView = binding.wvSecond
        binding.tvUnitHour.text = hourUnit
        binding.tvUnitMinute.text = minuteUnit
        binding.tvUnitSecond.text = secondUnit
        binding.tvCancel.setOnClickListener(ClickThrottleListener {
            dismiss()
        })
        binding.tvConfirm.setOnClickListener(ClickThrottleListener {
            // Wheel positions are offsets from each minimum: with minMinutes 1, position 0 means 1
            // minute.
            val hour = hourWheelView.currentItem + minHours
            val minute = minuteWheelView.currentItem + minMinutes
            val second = secondWheelView.currentItem + minSeconds
            // the selected duration may not exceed maxHours hours
            if (hour*3600 + minute*60 + second >
                maxHours*60*60){
                // Example: with maxHours 24, 24:00:00 is 86400 seconds and passes, while 24:00:01
                // is 86401 and lands here.
                ToastUtil.showToast(String.format(getString(R.string.sampl_interval_max_limit),maxHours))
            }else{
                // The callback receives values, not positions, and the dialog closes only when the
                // choice is accepted.
                callback?.onRangeSelected(hour,minute,second)
                dismiss()
            }
        })
        setupWheels()
        return binding.root
    }

    private fun setupWheels(){
        // Each adapter lists every value from min through max, so its last position is max minus
        // min.
        hourWheelView.adapter = NumericWheelAdapter(minHours,maxHours)
        minuteWheelView.adapter = NumericWheelAdapter(minMinutes,maxMinutes)
        secondWheelView.adapter = NumericWheelAdapter(minSeconds,maxSeconds)
        hourWheelView.setIsOptions(true)
        minuteWheelView.setIsOptions(true)
        secondWheelView.setIsOptions(true)
        hourWheelView.currentItem = hourIndex
        minuteWheelView.currentItem = minuteIndex
        secondWheelView.currentItem = secondIndex
        // Cyclic wheels wrap from the last value back to the first.
        hourWheelView.setCyclic(true)
        minuteWheelView.setCyclic(true)
        secondWheelView.setCyclic(true)
        // The text views track the wheel values while scrolling; the lines below give them their
        // starting text.
        hourWheelView.setOnItemSelectedListener { index -> binding.tvHour.text = (index + minHours).toString() }
        minuteWheelView.setOnItemSelectedListener { index -> binding.tvMinute.text = (index + minMinutes).toString() }
        secondWheelView.setOnItemSelectedListener { index -> binding.tvSecond.text = (index + minSeconds).toString() }
        binding.tvHour.text = (hourWheelView.currentItem + minHours).toString()
        binding.tvMinute.text = (minuteWheelView.currentItem + minMinutes).toString()
        binding.tvSecond.text = (secondWheelView.currentItem + minSeconds).toString()

    }


    override fun dismiss() {
        // Only a showing dialog is dismissed, so repeated cancel or confirm taps after it closes
        // do nothing.
        if(dialog!=null&&dialog!!.isShowing){
            super.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            val wmLayoutParams = window!!.attributes
            //显示的位置
            wmLayoutParams.gravity = Gravity.BOTTOM
            //与底部的距离
            wmLayoutParams.y = DensityUtil.dp2px(SensorApp.instance, 20f)
            //宽度铺满
            wmLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Anchors the window to the bottom, lifted by 20dp; the setLayout call below replaces
            // the MATCH_PARENT width.
            window.attributes = wmLayoutParams
            val outMetrics = DisplayMetrics()
            // A transparent window background leaves only the layout's own background visible.
            window.setBackgroundDrawable(ColorDrawable(0))
            // The width becomes 90% of the display width, for example 972px on a 1080px-wide
            // display.
            requireActivity().windowManager.defaultDisplay.getMetrics(outMetrics)
            //设置Dialog的大小 粗略的算法
            window.setLayout((outMetrics.widthPixels * .9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    }

    fun setSelectedTime(hour: Int, minute: Int, second: Int):SelectHourMinuteSecondTimeDialogFragment{
        // The upper check is strict, but a value equal to the maximum still gets the last
        // position, max minus min, from the else branch.
        if(hour<maxHours&&hour>=minHours){
            hourIndex = hour-minHours
        }else{
            // Out-of-range values are clamped: below the minimum gives position 0, above the
            // maximum gives the last position; for example, with a range of 0..23, hour 30 gives
            // index 23.
            hourIndex = if(hour<maxHours) 0 else maxHours-minHours
        }
        if(minute<maxMinutes&&minute>=minMinutes){
            minuteIndex = minute-minMinutes
        }else{
            minuteIndex = if(minute<maxMinutes) 0 else maxMinutes-minMinutes
        }
        if(second<maxSeconds&&second>=minSeconds){
            secondIndex = second-minSeconds
        }else{
            secondIndex = if(second<maxSeconds) 0 else maxSeconds-minSeconds
        }
        return this
    }
    fun setCallback(callback:RangeSelectListener<Int>?):SelectHourMinuteSecondTimeDialogFragment{
        this.callback=callback
        return this
    }

    fun setUnits(h:String?,m:String?,s:String?):SelectHourMinuteSecondTimeDialogFragment{
        hourUnit = h
        minuteUnit = m
        secondUnit = s
        return this
    }
    /**
     * Stores inclusive bounds only; the wheels pick them up when the view is built, and maxHours
     * also caps the total duration on confirm.
     */
    fun setRanges(
        minHours:Int,
        maxHours:Int,
        minMinutes:Int,
        maxMinutes:Int,
        minSeconds:Int,
        maxSeconds:Int
    ): SelectHourMinuteSecondTimeDialogFragment {
        this.minHours=minHours
        this.maxHours=maxHours
        this.minMinutes = minMinutes
        this.maxMinutes = maxMinutes
        this.minSeconds = minSeconds
        this.maxSeconds = maxSeconds
        return this
    }
}
