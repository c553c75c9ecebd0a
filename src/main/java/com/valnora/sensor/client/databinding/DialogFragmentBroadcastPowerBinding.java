/*
 * Holds the broadcast-power dialog's views, including a Material Slider, and the bindable power
 * value. A concrete subclass implements setPower and keeps tvPowerValue in step with power. The
 * inflate factories build this type from dialog_fragment_broadcast_power, using the default
 * component unless one is given.
 */
package com.valnora.sensor.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.slider.Slider;
import com.valnora.sensor.client.R;

/**
 * Holds the views of the dialog_fragment_broadcast_power layout; the power variable is shown in
 * tvPowerValue.
 */
public abstract class DialogFragmentBroadcastPowerBinding extends ViewDataBinding {
    /**
     * This class does not connect the slider to mPower; reading and writing the slider value is
     * left to the code that uses the binding.
     */
    @NonNull
    public final Slider powerSlider;

    @NonNull
    public final TextView tvDialogCancel;

    @NonNull
    public final TextView tvDialogOk;

    @NonNull
    public final TextView tvPowerLabel;

    @NonNull
    public final TextView tvPowerValue;

    @Bindable
    protected int mPower;

    /**
     * Views are stored in parameter order; the subclass must pass them in the order of this
     * signature.
     */
    protected DialogFragmentBroadcastPowerBinding(Object _bindingComponent, View _root,
            int _localFieldCount, Slider powerSlider, TextView tvDialogCancel, TextView tvDialogOk,
            TextView tvPowerLabel, TextView tvPowerValue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.powerSlider = powerSlider;
        this.tvDialogCancel = tvDialogCancel;
        this.tvDialogOk = tvDialogOk;
        this.tvPowerLabel = tvPowerLabel;
        this.tvPowerValue = tvPowerValue;
    }

    /**
     * Abstract: the subclass stores the value and schedules the text update.
     */
    public abstract void setPower(int power);

    /**
     * Returns the stored value at once, so it can be newer than the text on screen until the next
     * rebind runs.
     */
    public int getPower() {
        return mPower;
    }

    @NonNull
    public static DialogFragmentBroadcastPowerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which is null unless one was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogFragmentBroadcastPowerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only when the layout's binding class is this type or a subclass.
        return (DialogFragmentBroadcastPowerBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.dialog_fragment_broadcast_power, root, attachToRoot, component);
    }
}
