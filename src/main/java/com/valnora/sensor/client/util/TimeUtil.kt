/*
 * Reports whether the current locale is Chinese and gives epoch-millisecond timestamps for one
 * day, seven days and one month before now, each from a fresh Calendar.
 */
package com.valnora.sensor.client.util

import android.content.Context
import java.util.Calendar

class TimeUtil {

    companion object {

        /**
         * 判断语言是否是中文
         */
        fun isZh(context: Context): Boolean {
            val locale = context.resources.configuration.locale
            val language = locale.language
            // Any language code that begins with zh counts, whatever its region.
            return language.startsWith("zh")
        }

        /**
         * 一天开始  Timestamp
         */
        fun dayStart(): Long {
            val calendar = Calendar.getInstance()
            // Moves back one calendar day and keeps the time of day, so a call at 15:00 returns
            // yesterday at 15:00.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            return calendar.timeInMillis
        }


        fun weekStart(): Long {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -7)
            return calendar.timeInMillis
        }

        /**
         * 一月开始 Timestamp
         */
        fun monthStart(): Long {
            val calendar = Calendar.getInstance()
            // Month arithmetic clamps the day, so March 31 becomes February 28 or 29.
            calendar.add(Calendar.MONTH, -1)
            return calendar.timeInMillis
        }
    }
}
