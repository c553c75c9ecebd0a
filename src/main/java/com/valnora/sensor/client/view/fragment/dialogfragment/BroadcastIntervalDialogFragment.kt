/*
 * Lets the user pick a broadcast interval with a SeekBar and returns it as a string through
 * ConfirmCallback. The caller sets the starting value with setInterval before the view is created.
 * onCreateView turns that value into a SeekBar position, and the change listener turns positions
 * back into an interval in steps of 100. OK passes the current interval to onPositive and cancel
 * calls onNegative; both dismiss the dialog.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R
import com.valnora.sensor.client.databinding.DialogFragmentBroadcastIntervalBinding

class BroadcastIntervalDialogFragment : BaseDialogFragment(), View.OnClickListener {
    private lateinit var binding: DialogFragmentBroadcastIntervalBinding
    /**
     * Interval in the unit shown by tvIntervalValue. It is a multiple of 100 once the SeekBar has
     * moved.
     */
    private var interval: Int = 0
    private var listener: ConfirmCallback? = null

    fun setMacAddress(macAddress: String) {

    }

    fun setListener(listener: ConfirmCallback) {
        this.listener = listener
    }

    fun setInterval(interval: Int) {
        this.interval = interval
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel -> {
                dismiss()
                listener?.onNegative()
            }

            R.id.tv_dialog_ok -> {
                listener?.onPositive(interval.toString())
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogFragmentBroadcastIntervalBinding.inflate(inflater, container, false)
        binding.tvIntervalValue.text = interval.toString()
        binding.tvDialogCancel.setOnClickListener(ClickThrottleListener(this))
        binding.tvDialogOk.setOnClickListener(ClickThrottleListener(this))
        val string = getString(R.string.broadcast_interval)
        binding.tvIntervalLabel.text = "$string:"
        // This is the inverse of the listener's mapping. An interval of 500 gives progress 4, and
        // progress 4 maps back to (4 + 1) * 100 = 500.
        binding.seekBar.progress = interval / 100 - 1
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                interval = (progress + 1) * 100
                binding.tvIntervalValue.text = interval.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Repeats the onProgressChanged mapping with the final position, so the stored value
            // matches where the thumb stopped.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                interval = (seekBar.progress + 1) * 100
                binding.tvIntervalValue.text = interval.toString()
            }
        })
        return binding.root
    }
}
