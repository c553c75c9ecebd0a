/*
 * Holds the views of a dialog with three WheelView pickers, one each for hours, minutes and
 * seconds. Each picker has a value text and a unit text, and the dialog has cancel and confirm
 * texts. The constructor stores all eleven views in parameter order.
 */
package com.valnora.sensor.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.contrarywind.view.WheelView;

/**
 * Holds the views of the dialog_fragment_select_hour_minute_seconds layout. The layout has no
 * variables.
 */
public abstract class DialogFragmentSelectHourMinuteSecondsBinding extends ViewDataBinding {
    /**
     * Cancel and confirm are TextViews rather than buttons; no click handling is set in this
     * class.
     */
    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvConfirm;

    @NonNull
    public final TextView tvHour;

    @NonNull
    public final TextView tvMinute;

    @NonNull
    public final TextView tvSecond;

    @NonNull
    public final TextView tvUnitHour;

    @NonNull
    public final TextView tvUnitMinute;

    @NonNull
    public final TextView tvUnitSecond;

    /**
     * WheelView comes from the com.contrarywind library; this class sets no items, ranges or
     * listeners on the wheels.
     */
    @NonNull
    public final WheelView wvHour;

    @NonNull
    public final WheelView wvMinute;

    @NonNull
    public final WheelView wvSecond;

    /**
     * Eleven views in a fixed order: texts first and the three wheels last. A subclass must keep
     * to this order.
     */
    protected DialogFragmentSelectHourMinuteSecondsBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView tvCancel, TextView tvConfirm, TextView tvHour,
            TextView tvMinute, TextView tvSecond, TextView tvUnitHour, TextView tvUnitMinute,
            TextView tvUnitSecond, WheelView wvHour, WheelView wvMinute, WheelView wvSecond) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvCancel = tvCancel;
        this.tvConfirm = tvConfirm;
        this.tvHour = tvHour;
        this.tvMinute = tvMinute;
        this.tvSecond = tvSecond;
        this.tvUnitHour = tvUnitHour;
        this.tvUnitMinute = tvUnitMinute;
        this.tvUnitSecond = tvUnitSecond;
        this.wvHour = wvHour;
        this.wvMinute = wvMinute;
        this.wvSecond = wvSecond;
    }
}
