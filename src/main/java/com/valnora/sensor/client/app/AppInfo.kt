/*
 * Reads the app name from string resources once, on first access to the object.
 */
package com.valnora.sensor.client.app

import com.valnora.sensor.client.R

object AppInfo {
    val appName: String = SensorApp.instance.getString(R.string.app_name)
}
