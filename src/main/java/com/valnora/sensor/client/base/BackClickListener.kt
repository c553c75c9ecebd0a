/*
 * A shared, stateless click listener that moves up from the navigation controller of the clicked
 * view.
 */
package com.valnora.sensor.client.base

import android.view.View
import androidx.navigation.Navigation

internal object BackClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        Navigation.findNavController(v).navigateUp()
    }
}
