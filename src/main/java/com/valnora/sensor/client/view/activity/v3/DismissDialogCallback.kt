/*
 * Closes the given message dialog when its confirm action fires, so a single-button dialog can
 * dismiss itself.
 */
package com.valnora.sensor.client.view.activity.v3

import app.ui.callback.RequestCallback
import com.melrelix.common.fragment.MessageDialogFragment

class DismissDialogCallback(private val fragment: MessageDialogFragment) : RequestCallback() {
    override fun onConfirm() {
        fragment.dismiss()
    }
}
