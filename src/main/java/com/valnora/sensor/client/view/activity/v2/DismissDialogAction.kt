/*
 * Wraps a message dialog as its request callback and closes that dialog when the user confirms.
 */
package com.valnora.sensor.client.view.activity.v2

import app.ui.callback.RequestCallback
import com.melrelix.common.fragment.MessageDialogFragment

class DismissDialogAction(
    private val fragment: MessageDialogFragment
) : RequestCallback() {
    override fun onConfirm() {
        fragment.dismiss()
    }
}
