/*
 * Regex checks on strings: whether any CJK ideograph or Latin letter occurs anywhere, and whether
 * the whole string is hex digits.
 */
package com.valnora.sensor.client.util

import java.util.regex.Pattern

object StringHelper {

    fun hasChinese(value: String): Boolean {
        val p = Pattern.compile("[\u4e00-\u9fa5]+")
        val m = p.matcher(value)
        return m.find()
    }

    fun hasEnglish(value: String): Boolean {

        val p = Pattern.compile("[a-zA-Z]+")

        val m = p.matcher(value)

        return m.find()
    }

    fun isHexadecimal(s: String): Boolean {
        val p = Pattern.compile("[0-9A-Fa-f]+")
        // matches() needs the whole string to fit, so an empty string returns false.
        return p.matcher(s).matches()
    }

}
