/*
 * A TextWatcher that passes each onTextChanged event straight to the supplied callback, with the
 * text, the start index, and the removed and added counts; the other two hooks do nothing.
 */
package com.valnora.sensor.client.util

import android.text.Editable
import android.text.TextWatcher

/**
 * 输入的字符改变
 */
class TextChangeWatch(
    private val viewId: Int,
    private val onTextChangedCallBack: (CharSequence?, Int, Int, Int) -> Unit
) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChangedCallBack(s, start, before, count)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, now: Int, after: Int) = Unit

    override fun afterTextChanged(s: Editable?) = Unit
}
