// Stand-in for Android-PickerView (com.bigkoo.pickerview), not the library itself.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.Gravity;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/**
 * The settings of a time picker, as public fields. The six per-column fields run year, month, day,
 * hours, minutes, seconds.
 */
public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public CustomListener customListener;
    public int layoutRes;

    /** Which of the six columns are shown. */
    public boolean[] type = {true, true, true, true, true, true};
    public int textGravity = Gravity.CENTER;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    public String label_year;
    public String label_month;
    public String label_day;
    public String label_hours;
    public String label_minutes;
    public String label_seconds;

    public int x_offset_year;
    public int x_offset_month;
    public int x_offset_day;
    public int x_offset_hours;
    public int x_offset_minutes;
    public int x_offset_seconds;

    /** In sp. */
    public int textSizeContent = 18;
    public float lineSpacingMultiplier = 1.6f;
    public int itemsVisibleCount = 7;
    public boolean isAlphaGradient;
    public boolean cyclic;
    public boolean isCenterLabel = true;
    public int dividerColor = 0xFFD5D5D5;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    public int textColorOut = 0xFFA8A8A8;
    public int textColorCenter = 0xFF2A2A2A;

    /** buildType: the kind of picker; only time pickers (2) are built here. */
    public PickerOptions(int buildType) {
    }
}
