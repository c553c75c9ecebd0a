// Stand-in for Android-PickerView (com.bigkoo.pickerview), not the library itself.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A time picker in a dialog at the bottom of the screen. The layout's first six WheelViews are the
 * year, month, day, hours, minutes and seconds columns; the years run from the start of the range
 * to its end (1900 to 2100 without one), and the time handed back is kept inside the range.
 */
public class TimePickerView {
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int HOURS = 3;
    private static final int MINUTES = 4;
    private static final int SECONDS = 5;
    private static final int[] MIN_VALUES = {0, 1, 1, 0, 0, 0};

    private final PickerOptions options;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[6];
    /** The value of each column, used where the layout has no wheel for it. */
    private final int[] startValues;
    private final int[] minValues = MIN_VALUES.clone();

    public TimePickerView(PickerOptions options) {
        this.options = options;
        // Inflates layoutRes whether or not a custom listener is set, unlike the library, which
        // uses its own built-in layout with confirm and cancel buttons when no custom listener is
        // given.
        View content = LayoutInflater.from(options.context).inflate(options.layoutRes, null);
        if (options.customListener != null) {
            options.customListener.customLayout(content);
        }
        List<WheelView> found = new ArrayList<>();
        // Wheels are matched to columns by their order in the layout, unlike the library, which
        // finds each column's wheel by a fixed view id.
        collectWheels(content, found);

        Calendar initial = clamp(options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance());
        startValues = new int[]{initial.get(Calendar.YEAR), initial.get(Calendar.MONTH) + 1,
                initial.get(Calendar.DAY_OF_MONTH), initial.get(Calendar.HOUR_OF_DAY),
                initial.get(Calendar.MINUTE), initial.get(Calendar.SECOND)};
        minValues[YEAR] = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int endYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        // Month, day and time wheels always run over their full spans, even in the first and last
        // year of the range; the library narrows those wheels at the range ends, while this stub
        // only clamps the time returned by getTime.
        int[] maxValues = {endYear, 12, 31, 23, 59, 59};
        String[] labels = {options.label_year, options.label_month, options.label_day,
                options.label_hours, options.label_minutes, options.label_seconds};
        int[] xOffsets = {options.x_offset_year, options.x_offset_month, options.x_offset_day,
                options.x_offset_hours, options.x_offset_minutes, options.x_offset_seconds};

        for (int i = 0; i < wheels.length && i < found.size(); i++) {
            WheelView wheel = found.get(i);
            wheels[i] = wheel;
            wheel.setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheel.setTextSize(options.textSizeContent);
            wheel.setLabel(labels[i]);
            wheel.setTextXOffset(xOffsets[i]);
            wheel.setGravity(options.textGravity);
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
            wheel.isCenterLabel(options.isCenterLabel);
            wheel.setItemsVisibleCount(options.itemsVisibleCount);
            wheel.setAlphaGradient(options.isAlphaGradient);
            wheel.setCyclic(options.cyclic);
            wheel.setDividerColor(options.dividerColor);
            wheel.setDividerType(options.dividerType);
            wheel.setTextColorOut(options.textColorOut);
            wheel.setTextColorCenter(options.textColorCenter);
            wheel.setAdapter(new NumericWheelAdapter(minValues[i], maxValues[i]));
            wheel.setCurrentItem(startValues[i] - minValues[i]);
        }
        updateDays();
        if (wheels[YEAR] != null) {
            wheels[YEAR].setOnItemSelectedListener(index -> updateDays());
        }
        if (wheels[MONTH] != null) {
            wheels[MONTH].setOnItemSelectedListener(index -> updateDays());
        }

        // Always shows the picker in a Dialog, unlike the library, which by default attaches it to
        // the activity's decor view unless dialog mode is set.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void collectWheels(View view, List<WheelView> found) {
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWheels(group.getChildAt(i), found);
            }
        }
    }

    private Calendar clamp(Calendar calendar) {
        if (options.startDate != null && calendar.getTimeInMillis() < options.startDate.getTimeInMillis()) {
            return (Calendar) options.startDate.clone();
        }
        if (options.endDate != null && calendar.getTimeInMillis() > options.endDate.getTimeInMillis()) {
            return (Calendar) options.endDate.clone();
        }
        return calendar;
    }

    private int value(int column) {
        WheelView wheel = wheels[column];
        return wheel == null ? startValues[column] : wheel.getCurrentItem() + minValues[column];
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Gives the day wheel as many days as the chosen month has. */
    private void updateDays() {
        WheelView dayWheel = wheels[DAY];
        if (dayWheel == null) {
            return;
        }
        int days = daysInMonth(value(YEAR), value(MONTH));
        int day = Math.min(value(DAY), days);
        dayWheel.setAdapter(new NumericWheelAdapter(1, days));
        dayWheel.setCurrentItem(day - 1);
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int year = value(YEAR);
        int month = value(MONTH);
        calendar.set(year, month - 1, Math.min(value(DAY), daysInMonth(year, month)),
                value(HOURS), value(MINUTES), value(SECONDS));
        return clamp(calendar).getTime();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the time on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(getTime(), null);
        }
    }
}
