/*
 * Converts temperatures between Celsius and Fahrenheit and rounds floats, using BigDecimal with
 * half-up rounding to the requested number of decimal places.
 */
package com.valnora.sensor.client.util

import java.math.BigDecimal
import java.math.RoundingMode

class NumUtils {

    companion object {

        fun translateHuaTemp(temp: Float, scale: Int = 0): Float {
            // Computes (temp - 32) / 1.8, so 98.6 gives 66.6 / 1.8 = 37 at scale 0. Building from
            // toString() starts from the float's short decimal form.
            return BigDecimal((temp).toString()).subtract(BigDecimal(32)).divide(
                BigDecimal("1.8"),
                scale,
                RoundingMode.HALF_UP
            ).setScale(scale, RoundingMode.HALF_UP).toFloat()
        }

        fun translateTemp(temp: Float, scale: Int = 0): Float {
            // Computes temp * 1.8 + 32, so 37.5 gives 99.5, which rounds half-up to 100 at scale
            // 0.
            return BigDecimal(temp.toString()).multiply(BigDecimal("1.8")).add(BigDecimal(32))
                .setScale(scale, RoundingMode.HALF_UP).toFloat()
        }

        fun setScale(value: Float, scale: Int = 1): Float {
            return BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toFloat()
        }
    }
}
