/*
 * Drives six WheelViews as one date-time picker. The constructor finds the wheels and hides those
 * whose type flag is false. setRangDate stores the bounds that setPicker turns into the year
 * wheel's range, so it must be called first to take effect. setPicker fills each wheel and links
 * the year and month wheels to updateDays, which resizes the day wheel. getTime turns the wheel
 * positions back into milliseconds, each wheel's value being its item index plus its entry in
 * minValues.
 */
package com.valnora.sensor.client.util;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.contrarywind.view.WheelView;
import com.valnora.sensor.client.R;

import java.util.Calendar;

/**
 * Date-time wheels (year, month, day, hours, minutes, seconds) inside a layout holding WheelViews
 * with the ids year, month, day, hour, min and second. The years run over the range set with
 * setRangDate (1900-2100 without one) and getTime keeps the result inside that range.
 */
public class DoorWheelTime {
    private final WheelView[] wheels = new WheelView[6];
    /**
     * Lowest value per wheel, in the same order as wheels; only the year entry changes, set from
     * startDate in setPicker.
     */
    private final int[] minValues = {1900, 1, 1, 0, 0, 0};
    private Calendar startDate;
    private Calendar endDate;

    public DoorWheelTime(LinearLayout view, boolean[] type, int gravity) {
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
        for (int i = 0; i < ids.length; i++) {
            wheels[i] = view.findViewById(ids[i]);
            wheels[i].setGravity(gravity);
            // type needs at least six entries. A hidden wheel keeps its position and still counts
            // in getTime.
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
        }
    }

    public void setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** month is zero-based, as Calendar.MONTH. */
    public void setPicker(int year, int month, int day, int hours, int minutes, int seconds) {
        minValues[0] = startDate != null ? startDate.get(Calendar.YEAR) : 1900;
        int endYear = endDate != null ? endDate.get(Calendar.YEAR) : 2100;
        int[] maxValues = {endYear, 12, 31, 23, 59, 59};
        // month + 1 turns the zero-based month into the 1 to 12 shown on the wheel, so 0 (January)
        // lands on item 0.
        int[] values = {year, month + 1, day, hours, minutes, seconds};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setAdapter(new NumericWheelAdapter(minValues[i], maxValues[i]));
            // The index is the value minus the minimum: year 2024 with a start year of 2020
            // becomes item 4.
            wheels[i].setCurrentItem(values[i] - minValues[i]);
        }
        // The day wheel was just set to 1 to 31; this cuts it to the chosen month's length.
        updateDays();
        // Only year and month change how many days a month has, for example February in a leap
        // year.
        wheels[0].setOnItemSelectedListener(index -> updateDays());
        wheels[1].setOnItemSelectedListener(index -> updateDays());
    }

    private int value(int column) {
        return wheels[column].getCurrentItem() + minValues[column];
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Clearing drops the current time's fields, and setting day 1 keeps a large day from
        // rolling the month forward. April 2023 gives 30 and February 2024 gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Gives the day wheel as many days as the chosen month has. */
    private void updateDays() {
        int days = daysInMonth(value(0), value(1));
        // Keeps the chosen day valid: day 31, moved to April, becomes 30.
        int day = Math.min(value(2), days);
        wheels[2].setAdapter(new NumericWheelAdapter(1, days));
        wheels[2].setCurrentItem(day - 1);
    }

    /**
     * Only the first five wheels get a label; the seconds wheel is left unchanged.
     */
    public void setLabels(String year, String month, String day, String hours, String minutes) {
        String[] labels = {year, month, day, hours, minutes};
        for (int i = 0; i < labels.length; i++) {
            wheels[i].setLabel(labels[i]);
        }
    }

    public void setTextXOffset(int year, int month, int day, int hours, int minutes) {
        int[] offsets = {year, month, day, hours, minutes};
        for (int i = 0; i < offsets.length; i++) {
            wheels[i].setTextXOffset(offsets[i]);
        }
    }

    public void setItemsVisible(int itemsVisibleCount) {
        for (WheelView wheel : wheels) {
            wheel.setItemsVisibleCount(itemsVisibleCount);
        }
    }

    public void setAlphaGradient(boolean isAlphaGradient) {
        for (WheelView wheel : wheels) {
            wheel.setAlphaGradient(isAlphaGradient);
        }
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) {
            wheel.setCyclic(cyclic);
        }
    }

    public void setDividerColor(int dividerColor) {
        for (WheelView wheel : wheels) {
            wheel.setDividerColor(dividerColor);
        }
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        for (WheelView wheel : wheels) {
            wheel.setDividerType(dividerType);
        }
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        for (WheelView wheel : wheels) {
            wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
        }
    }

    public void setTextColorOut(int textColorOut) {
        for (WheelView wheel : wheels) {
            wheel.setTextColorOut(textColorOut);
        }
    }

    public void setTextColorCenter(int textColorCenter) {
        for (WheelView wheel : wheels) {
            wheel.setTextColorCenter(textColorCenter);
        }
    }

    /**
     * Despite the name, it sets the option on every wheel and returns nothing.
     */
    public void isCenterLabel(boolean isCenterLabel) {
        for (WheelView wheel : wheels) {
            wheel.isCenterLabel(isCenterLabel);
        }
    }

    /** The time on the wheels in milliseconds, kept inside the range. */
    public long getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int year = value(0);
        int month = value(1);
        // The day is clamped again so a day past the month's end cannot roll into the next month;
        // 31 with February 2023 becomes 28.
        calendar.set(year, month - 1, Math.min(value(2), daysInMonth(year, month)),
                value(3), value(4), value(5));
        long time = calendar.getTimeInMillis();
        // Out-of-range times are pinned to the bound itself, including the bound's hours, minutes
        // and seconds.
        if (startDate != null && time < startDate.getTimeInMillis()) {
            return startDate.getTimeInMillis();
        }
        if (endDate != null && time > endDate.getTimeInMillis()) {
            return endDate.getTimeInMillis();
        }
        return time;
    }
}
