/*
 * Shows a dialog with a picker for year, month, day, hour, minute and second, and passes the
 * chosen time in milliseconds to a listener when the OK text is tapped. Callers set the allowed
 * range with setRange and the preselected time with setCurrentTime before the view is built.
 * onCreateView wires the two buttons and calls initPicker, which checks the range, lets
 * refreshRange hand it to the picker and pull the current time into it, and then seeds the six
 * wheel values. onStart then docks and sizes the dialog window.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.callback.ClickThrottleListener;
import app.util.DensityUtil;

import com.bigkoo.pickerview.configure.PickerOptions;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.util.DoorWheelTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectTimeDialogFragment extends DialogFragment {
    private OnTimeSelectedListener listener;
    private DoorWheelTime timePicker;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH-mm-ss");

    /**
     * Shared option holder: setRange and setCurrentTime store references to the Calendar fields
     * here, and initPicker reads the picker type, gravity, offsets, colours and other styling from
     * it.
     */
    private PickerOptions pickerConfig = new PickerOptions(2);

    // 时间选择的范围控制
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate = Calendar.getInstance();
    /**
     * The time the picker opens on. It starts as the moment the fragment is created, is changed in
     * place by setCurrentTime, and is replaced by clampCurrentDate when it lies outside the range.
     */
    private Calendar currentDate = Calendar.getInstance();

    /**
     * Keeps the preselected time inside [startDate, endDate], inclusive at both ends, and falls
     * back to startDate for anything outside. E.g. with range 10:00 to 12:00, 11:00 and 12:00 stay
     * as they are, while 09:00 or 13:00 become 10:00.
     */
    private void clampCurrentDate() {
        Calendar defaultCalendar = null;
        if (startDate != null && endDate != null) {
            if (currentDate != null &&
                    currentDate.getTimeInMillis() >= startDate.getTimeInMillis() &&
                    currentDate.getTimeInMillis() <= endDate.getTimeInMillis()) {
                return;
            } else {
                defaultCalendar = startDate;
            }
        } else if (startDate != null) {
            defaultCalendar = startDate;
        } else if (endDate != null) {
            defaultCalendar = endDate;
        } else {
            return;
        }
        currentDate = defaultCalendar;
    }

    /**
     * Builds the picker inside the given layout and seeds it. It reads the fields as they are at
     * that moment, and setRange and setCurrentTime do not call into the picker, so they must be
     * called before the view is created to affect the opening state.
     */
    private void initPicker(LinearLayout timePickerView) {
        timePicker = new DoorWheelTime(timePickerView, pickerConfig.type, pickerConfig.textGravity);
        if (startDate != null && endDate != null) {
            // 校验范围实现
            String format = "startDate can't be later than endDate";
            dateFormat.format(startDate.getTime());
            dateFormat.format(endDate.getTime());
            // A start later than the end throws IllegalArgumentException, which reaches the caller
            // through onCreateView. Equal start and end times pass.
            if (startDate.getTimeInMillis() > endDate.getTimeInMillis()) {
                throw new IllegalArgumentException(format);
            }
        } else {
            // 没有设置时间范围限制
            if (startDate != null) {
                if (startDate.get(Calendar.YEAR) < 1900) {
                    throw new IllegalArgumentException("The startDate can not as early as 1900");
                }
            } else {
                if (endDate != null) {
                    if (endDate.get(Calendar.YEAR) > 2100) {
                        throw new IllegalArgumentException("The endDate should not be later than 2100");
                    }
                }
            }
        }

        // The range has to reach the picker and currentDate has to be clamped before its fields
        // are read below, so the wheels open on a time inside the range.
        refreshRange();
        dateFormat.format(pickerConfig.date.getTime());
        dateFormat.format(currentDate.getTime());
        int year = currentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a March date reaches setPicker as 2.
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        int hours = currentDate.get(Calendar.HOUR_OF_DAY);
        int minutes = currentDate.get(Calendar.MINUTE);
        int seconds = currentDate.get(Calendar.SECOND);
        timePicker.setPicker(year, month, day, hours, minutes, seconds);
        timePicker.setLabels("", "", "", "", "");
        timePicker.setTextXOffset(pickerConfig.x_offset_year, pickerConfig.x_offset_month, pickerConfig.x_offset_day, pickerConfig.x_offset_hours, pickerConfig.x_offset_minutes);
        timePicker.setItemsVisible(pickerConfig.itemsVisibleCount);
        timePicker.setAlphaGradient(pickerConfig.isAlphaGradient);
        timePicker.setCyclic(pickerConfig.cyclic);
        timePicker.setDividerColor(pickerConfig.dividerColor);
        timePicker.setDividerType(pickerConfig.dividerType);
        timePicker.setLineSpacingMultiplier(pickerConfig.lineSpacingMultiplier);
        timePicker.setTextColorOut(pickerConfig.textColorOut);
        timePicker.setTextColorCenter(pickerConfig.textColorCenter);
        timePicker.isCenterLabel(pickerConfig.isCenterLabel);
    }

    /**
     * Hands the Calendar objects that setRange filled to the picker, then clamps currentDate
     * against those same bounds.
     */
    private void refreshRange() {
        timePicker.setRangDate(startDate, endDate);
        clampCurrentDate();
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    // 设置默认的选中时间
    public void setCurrentTime(long timeInMillis) {
        // Changes the existing Calendar in place and points pickerConfig.date at that same object.
        // The value is checked against the range only later, when initPicker runs.
        currentDate.setTimeInMillis(timeInMillis);
        dateFormat.format(currentDate.getTime());
        pickerConfig.date = currentDate;
    }

    // 设置可选时间范围
    public void setRange(long startMillis, long endMillis) {
        // Both bounds are written into the existing Calendar objects, so the references stored in
        // pickerConfig below see the new values.
        startDate.setTimeInMillis(startMillis);
        endDate.setTimeInMillis(endMillis);

        pickerConfig.startDate = startDate;
        pickerConfig.endDate = endDate;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //设置标签
        pickerConfig.label_year = "";
        pickerConfig.label_month = "";
        pickerConfig.label_day = "";
        pickerConfig.label_hours = "";
        pickerConfig.label_minutes = "";
        pickerConfig.label_seconds = "";
        View view = inflater.inflate(R.layout.dialog_fragment_select_time, container, false);
        TextView tvRight = view.findViewById(R.id.tv_set_th_ok);
        TextView tvCancel = view.findViewById(R.id.tv_set_th_cancel);

        // Both buttons are wrapped in ClickThrottleListener. Cancel only dismisses and does not
        // notify the listener.
        tvCancel.setOnClickListener(new ClickThrottleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTimeDialogFragment.this.dismiss();
            }
        }));
        tvRight.setOnClickListener(new ClickThrottleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. Without one, OK just closes the dialog.
                if (null != listener) {
                    listener.onTimeSelected(timePicker.getTime());
                }
                SelectTimeDialogFragment.this.dismiss();
            }
        }));
        LinearLayout pickerLayout = view.findViewById(R.id.ll_time_picker);
        // Runs after the buttons are wired and before the view is returned, so timePicker is set
        // by the time OK can be tapped. Its getTime reflects what the user scrolled to, not
        // currentDate.
        initPicker(pickerLayout);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and the window setup
        // is skipped in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Docks the window at the bottom edge, raised by 20 dp, with a transparent window
            // background.
            params.gravity = Gravity.BOTTOM;
            params.y = DensityUtil.dp2px(SensorApp.getAppContext(), 20.0F);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            DisplayMetrics dm = new DisplayMetrics();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The final width is 90% of the display width and replaces the MATCH_PARENT width set
            // above. E.g. a 1080 px wide display gives 972 px.
            int width = (int) (dm.widthPixels * 0.9);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    // 点击确定的回调函数，传递出来选择的时间
    public interface OnTimeSelectedListener {
        /**
         * Receives the value of timePicker.getTime() at the moment OK is tapped.
         */
        public void onTimeSelected(long timeInMillis);
    }
}
