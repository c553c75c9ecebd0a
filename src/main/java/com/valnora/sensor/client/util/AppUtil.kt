/*
 * Builds a display string of the app version by putting the version_name string resource in front
 * of the installed package's versionName.
 */
package com.valnora.sensor.client.util

import android.content.Context

import com.valnora.sensor.client.R

class AppUtil {
    companion object {
        fun getVersionName(context: Context): String {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            val version = pi.versionName.toString()
            return context.getString(R.string.version_name) + version
        }
    }
}
