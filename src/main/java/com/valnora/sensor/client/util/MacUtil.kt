/*
 * Turns a bare MAC string into lowercase character pairs joined by colons.
 */
package com.valnora.sensor.client.util

import java.util.Locale

object MacUtil {
    // Inserts a colon after every two characters, e.g. "aabbcc" -> "aa:bb:cc"
    fun convertMac(mac: String): String {
        val macSb = StringBuilder(mac.lowercase(Locale.getDefault()))
        var macS = StringBuilder()
        var i = 0
        // Uses the UTF-8 byte count, which equals the length for ASCII input. The input needs a
        // nonzero, even length.
        while (i < macSb.toString().toByteArray().size) {
            macS.append(macSb.substring(i, i + 2) + ":")
            i += 2
        }
        val result = macS.deleteCharAt(macS.lastIndex).toString()
        return result
    }
}
