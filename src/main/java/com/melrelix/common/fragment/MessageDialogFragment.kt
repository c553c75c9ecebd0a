/*
 * Shows a message dialog. Its title, message and single-button flag come from the arguments bundle
 * that newInstance builds. onCreateView reads the bundle with requireArguments, so a fragment
 * created without arguments throws when its view is made. Both buttons report to the
 * RequestCallback, which is read when the click happens.
 */
package com.melrelix.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.callback.RequestCallback
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R

/**
 * A titled message with OK and Cancel (or OK alone). The buttons only call the callback; it
 * dismisses the dialog when it wants to.
 */
class MessageDialogFragment : BaseDialogFragment() {

    private var callback: RequestCallback? = null
    /**
     * This is kept outside the bundle, so it resets to true when the fragment is recreated. It
     * takes effect only if set before onCreateView runs.
     */
    private var showCancel = true

    fun setCallback(callback: RequestCallback) {
        this.callback = callback
    }

    fun setShowCancel(show: Boolean) {
        showCancel = show
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_message, container, false)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tv_dialog_title).apply {
            text = args.getString(KEY_TITLE)
            // An empty or missing title hides the title view instead of leaving a blank row.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_dialog_message).text = args.getString(KEY_MESSAGE)
        val cancel = view.findViewById<TextView>(R.id.tv_dialog_btn_cancel)
        // getBoolean defaults to false, so a bundle without the key keeps the cancel button unless
        // setShowCancel(false) was called.
        if (args.getBoolean(KEY_SINGLE_BUTTON) || !showCancel) cancel.visibility = View.GONE
        cancel.setOnClickListener { callback?.onCancel() }
        view.findViewById<TextView>(R.id.tv_dialog_btn_ok).setOnClickListener { callback?.onConfirm() }
        return view
    }

    companion object {
        private const val KEY_MESSAGE = "message"
        private const val KEY_TITLE = "title"
        private const val KEY_SINGLE_BUTTON = "single_button"

        @JvmStatic
        @JvmOverloads
        fun newInstance(message: String, title: String, singleButton: Boolean = false) = MessageDialogFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_MESSAGE, message)
                putString(KEY_TITLE, title)
                putBoolean(KEY_SINGLE_BUTTON, singleButton)
            }
        }
    }
}
