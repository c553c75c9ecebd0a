/*
 * Immutable value pairing an integer type and a name with a Drawable image.
 */
package com.valnora.sensor.client.model2

import android.graphics.drawable.Drawable

data class SensorTypeBean(val type: Int, val name: String, val image: Drawable)
