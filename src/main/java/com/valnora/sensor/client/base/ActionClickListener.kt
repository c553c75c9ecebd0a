/*
 * Wraps a Kotlin lambda as a View click listener that runs it.
 */
package com.valnora.sensor.client.base

import android.view.View

internal class ActionClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action()
    }
}
