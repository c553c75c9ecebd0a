/*
 * Lets the user pick a broadcast power from a fixed table with a Slider and returns the chosen
 * value as a string through ConfirmCallback. Slider values are one-based positions in powerLevels.
 * setSelectedPower gives the starting power, onCreateView converts it to a position, and
 * onPowerChanged converts user moves back into a table entry. OK passes the selected power to
 * onPositive and cancel calls onNegative; both dismiss the dialog.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.slider.Slider
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R
import com.valnora.sensor.client.databinding.DialogFragmentBroadcastPowerBinding

class BroadcastPowerDialogFragment : BaseDialogFragment(), View.OnClickListener {
    private lateinit var binding: DialogFragmentBroadcastPowerBinding
    private var listener: ConfirmCallback? = null
    /**
     * Allowed powers in table order. Slider value n stands for powerLevels[n - 1].
     */
    private val powerLevels = arrayOf(-40, -20, -16, -12, -8, -4, 0, 4)
    private var selectedPower: Int = powerLevels[0]

    fun setMacAddress(macAddress: String) {

    }

    fun setListener(listener: ConfirmCallback) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel -> {
                dismiss()
                listener?.onNegative()
            }

            R.id.tv_dialog_ok -> {
                listener?.onPositive(selectedPower.toString())
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogFragmentBroadcastPowerBinding.inflate(inflater, container, false)
        binding.power = selectedPower
        binding.tvDialogCancel.setOnClickListener(ClickThrottleListener(this))
        binding.tvDialogOk.setOnClickListener(ClickThrottleListener(this))
        val string = getString(R.string.broadcast_power)
        binding.tvPowerLabel.text = "$string:"
        // 设置Slider位置
        val position = if (powerLevels.contains(selectedPower)) powerLevels.indexOf(selectedPower) else 0
        binding.powerSlider.value = (position + 1).toFloat()
        binding.powerSlider.addOnChangeListener { slider, value, fromUser ->
            this@BroadcastPowerDialogFragment.onPowerChanged(slider, value, fromUser)
        }
        return binding.root
    }

    private fun onPowerChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // Ignores changes not made by the user, so only a drag or tap replaces selectedPower.
        if (!fromUser) return
        // Value 7.0 gives index 6, which is power 0, and value 1.0 gives index 0, which is power
        // -40.
        selectedPower = powerLevels[(value.toInt() - 1)]
        binding.tvPowerValue.text = selectedPower.toString()
    }

    fun setSelectedPower(selectedPower: Int) {
        this.selectedPower = selectedPower
    }
}
