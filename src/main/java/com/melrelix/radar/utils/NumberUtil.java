package com.melrelix.radar.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberUtil {
    private NumberUtil() {
    }

    /**
     * Rounds half up to scale decimal places, taking the value as it prints: setScale(0.125f, 2)
     * gives 0.13.
     */
    public static float setScale(float value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
