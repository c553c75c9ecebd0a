/*
 * Consumes an editor action only when it carries an Enter key event; IME actions that have no
 * event return false.
 */
package com.valnora.sensor.client.view.fragment.scan

import android.view.KeyEvent
import android.widget.TextView

internal object EnterKeyListener : TextView.OnEditorActionListener {
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return event?.keyCode == KeyEvent.KEYCODE_ENTER
    }
}
