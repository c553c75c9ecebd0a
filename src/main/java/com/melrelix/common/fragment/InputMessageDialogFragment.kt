/*
 * Shows a one-line input dialog. The title, prefilled text and hint come from the arguments bundle
 * that newInstance builds. The callback, length limit, tip text and extra input filters are plain
 * fields set through setters. onCreateView reads those fields once, so the setters must run before
 * the view is created; only the callback is read again at each click. None of these fields is
 * stored in the bundle, so they are lost when the fragment is recreated.
 */
package com.melrelix.common.fragment

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.ui.callback.ConfirmCallback
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R

/**
 * A title, one line of input and OK/Cancel. OK hands the text (null when empty) to the callback
 * without dismissing; the callback checks it and dismisses.
 */
class InputMessageDialogFragment : BaseDialogFragment() {

    private var callback: ConfirmCallback? = null
    /**
     * A value of 0 or less adds no length limit.
     */
    private var maxLength = 0
    private var tips: String? = null
    private var inputFilters: Array<InputFilter?>? = null

    fun setConfirmCallback(callback: ConfirmCallback) {
        this.callback = callback
    }

    fun setMaxLength(length: Int) {
        maxLength = length
    }

    fun setTips(tips: String) {
        this.tips = tips
    }

    fun setInputFilters(filters: Array<InputFilter?>) {
        inputFilters = filters
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_input_message, container, false)
        val args = arguments
        view.findViewById<TextView>(R.id.tv_input_dialog_title).text = args?.getString(KEY_TITLE)
        val input = view.findViewById<EditText>(R.id.et_input_dialog_content)
        val filters = mutableListOf<InputFilter>()
        // Null entries of the caller's array are dropped. The caller's filters come first in the
        // array, ahead of the length filter added next.
        inputFilters?.filterNotNull()?.let { filters.addAll(it) }
        // Example: setMaxLength(10) plus one caller filter gives two filters, with
        // LengthFilter(10) last.
        if (maxLength > 0) filters.add(InputFilter.LengthFilter(maxLength))
        // This assignment replaces any filters that the layout declared on the field.
        input.filters = filters.toTypedArray()
        // The text is set only after the filters are in place, so the prefilled content is also
        // cut to the length limit.
        input.setText(args?.getCharSequence(KEY_CONTENT))
        input.hint = args?.getString(KEY_HINT)
        view.findViewById<TextView>(R.id.tv_input_dialog_tips).apply {
            text = tips
            // The tip row is hidden when no tip was set or the tip is empty.
            visibility = if (tips.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_input_dialog_cancel).setOnClickListener { callback?.onNegative() }
        view.findViewById<TextView>(R.id.tv_input_dialog_ok).setOnClickListener {
            // ifEmpty turns "" into null, while whitespace-only text is passed on unchanged.
            callback?.onPositive(input.text.toString().ifEmpty { null })
        }
        return view
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val KEY_HINT = "hint"

        @JvmStatic
        @JvmOverloads
        fun newInstance(title: String? = null, content: CharSequence? = null, hint: String? = null) =
            InputMessageDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putCharSequence(KEY_CONTENT, content)
                    putString(KEY_HINT, hint)
                }
            }
    }
}
