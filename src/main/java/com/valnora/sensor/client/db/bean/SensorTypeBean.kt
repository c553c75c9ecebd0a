/*
 * Immutable value pairing an integer sensor type with its display name and drawable image.
 */
package com.valnora.sensor.client.db.bean

import android.graphics.drawable.Drawable

data class SensorTypeBean(val type:Int,val name: String, val image: Drawable)
