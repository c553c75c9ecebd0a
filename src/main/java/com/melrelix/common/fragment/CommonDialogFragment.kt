/*
 * Shows a confirmation dialog. Its message and cancel-button visibility come from the arguments
 * bundle that newInstance builds, and onCreateView reads them when the view is made. Both buttons
 * call the callback set through setConfirmCallback. The click lambdas read that field when a click
 * happens, so a callback set after the view exists is still used.
 */
package com.melrelix.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.callback.ConfirmCallback
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R

/**
 * A message with OK and (optionally) Cancel. Neither button dismisses the dialog: the callback
 * decides.
 */
class CommonDialogFragment : BaseDialogFragment() {

    /**
     * This is kept outside the arguments, so it is null again after the fragment is recreated, and
     * clicks then do nothing.
     */
    private var callback: ConfirmCallback? = null

    fun setConfirmCallback(callback: ConfirmCallback) {
        this.callback = callback
    }

    fun setCancelOnTouchOutside(cancel: Boolean) {
        isDialogCancelable = cancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_reset, container, false)
        view.findViewById<TextView>(R.id.tv_message).text = arguments?.getString(KEY_MESSAGE)
        val cancel = view.findViewById<TextView>(R.id.tv_reset_refuse)
        // Compared with false so that missing arguments, or a missing key (which defaults to
        // true), keep the cancel button shown.
        if (arguments?.getBoolean(KEY_SHOW_CANCEL, true) == false) {
            cancel.visibility = View.GONE
            view.findViewById<View>(R.id.view_line_3).visibility = View.GONE
        }
        cancel.setOnClickListener { callback?.onNegative() }
        // OK passes an empty string because this dialog has no input to report.
        view.findViewById<TextView>(R.id.tv_reset_ok).setOnClickListener { callback?.onPositive("") }
        return view
    }

    companion object {
        private const val KEY_MESSAGE = "message"
        private const val KEY_SHOW_CANCEL = "show_cancel"

        @JvmStatic
        @JvmOverloads
        fun newInstance(content: String, showCancelButton: Boolean = true) = CommonDialogFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_MESSAGE, content)
                putBoolean(KEY_SHOW_CANCEL, showCancelButton)
            }
        }
    }
}
