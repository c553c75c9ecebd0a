package app.util;

import android.content.Context;

/**
 * dp to pixel conversion with the display density of the given context.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Rounds to the nearest pixel: 20 dp at density 2.75 gives 55 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same as dp2px.
     */
    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }
}
