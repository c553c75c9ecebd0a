/*
 * Holds the views of a dialog with two WheelView pickers. Each picker has a label and a
 * current-value text, and the dialog has cancel and confirm buttons. The constructor keeps the
 * eight views in parameter order.
 */
package com.valnora.sensor.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.contrarywind.view.WheelView;

/**
 * Holds the views of the dialog_fragment_select_hour_time layout. The layout has no variables.
 */
public abstract class DialogFragmentSelectHourTimeBinding extends ViewDataBinding {
    /**
     * These are real Button views, unlike the text-based cancel and confirm of the
     * hour-minute-second dialog.
     */
    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnConfirm;

    @NonNull
    public final TextView tvCurrent1;

    @NonNull
    public final TextView tvCurrent2;

    @NonNull
    public final TextView tvLabel1;

    @NonNull
    public final TextView tvLabel2;

    /**
     * No items or listeners are set on the wheels in this class.
     */
    @NonNull
    public final WheelView wvSelect1;

    @NonNull
    public final WheelView wvSelect2;

    /**
     * Buttons first, then the current texts, labels and wheels. A subclass must pass them in
     * exactly this order.
     */
    protected DialogFragmentSelectHourTimeBinding(Object _bindingComponent, View _root,
            int _localFieldCount, Button btnCancel, Button btnConfirm, TextView tvCurrent1,
            TextView tvCurrent2, TextView tvLabel1, TextView tvLabel2, WheelView wvSelect1,
            WheelView wvSelect2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.tvCurrent1 = tvCurrent1;
        this.tvCurrent2 = tvCurrent2;
        this.tvLabel1 = tvLabel1;
        this.tvLabel2 = tvLabel2;
        this.wvSelect1 = wvSelect1;
        this.wvSelect2 = wvSelect2;
    }
}
