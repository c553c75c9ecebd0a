package com.valnora.sensor.ble.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Rounds half up to one decimal place, e.g. 25.55 gives 25.6 and -1.25 gives -1.3.
     */
    public static float formatValue(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).floatValue();
    }
}
