package lib.assettag.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of displayed values.
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    /**
     * Rounds half up to scale decimal places, starting from the float's shortest decimal form:
     * round(0.50390625f, 2) gives 0.5, round(3.0125f, 3) gives 3.013.
     */
    public static float round(float value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
