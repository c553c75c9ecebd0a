/*
 * Declares the typed view references and view-model slot for the alarm-setting screen: three alarm
 * rows, each with an on/off switch and a value label, held as final public fields that the
 * constructor sets once. A subclass supplies setViewModel, which fills the bindable viewModel
 * field; getViewModel returns that field, or null before one is set.
 */
package com.valnora.sensor.client.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.vm.IndustrialHtV3ViewModel;

public abstract class ActivityHtAlarmSettingBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llAlarmHumidity;
    @NonNull
    public final LinearLayout llAlarmTemperature1;
    @NonNull
    public final LinearLayout llAlarmTemperature2;
    @NonNull
    public final Switch switchAlarmTemperature1;
    @NonNull
    public final Switch switchAlarmTemperature2;
    @NonNull
    public final Switch switchAlarmHumidity;
    @NonNull
    public final TextView tvAlarmHumidityValue;
    @NonNull
    public final TextView tvAlarmTemperature1Value;
    @NonNull
    public final TextView tvAlarmTemperature2Value;
    /**
     * Bindable, so a notifyPropertyChanged call with its id reaches observers of this binding.
     */
    @Bindable
    protected IndustrialHtV3ViewModel viewModel;

    /**
     * Parameters come in a different order from the field declarations, and subclasses pass views
     * by this order. Several are the same type, so reordering them would swap views without any
     * compile error.
     */
    protected ActivityHtAlarmSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llAlarmHumidity, LinearLayout llAlarmTemperature1, LinearLayout llAlarmTemperature2, Switch switchAlarmTemperature1, Switch switchAlarmTemperature2, Switch switchAlarmHumidity, TextView tvAlarmHumidityValue, TextView tvAlarmTemperature1Value, TextView tvAlarmTemperature2Value) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llAlarmHumidity = llAlarmHumidity;
        this.llAlarmTemperature1 = llAlarmTemperature1;
        this.llAlarmTemperature2 = llAlarmTemperature2;
        this.switchAlarmTemperature1 = switchAlarmTemperature1;
        this.switchAlarmTemperature2 = switchAlarmTemperature2;
        this.switchAlarmHumidity = switchAlarmHumidity;
        this.tvAlarmHumidityValue = tvAlarmHumidityValue;
        this.tvAlarmTemperature1Value = tvAlarmTemperature1Value;
        this.tvAlarmTemperature2Value = tvAlarmTemperature2Value;
    }

    public abstract void setViewModel(@Nullable IndustrialHtV3ViewModel viewModel);

    @Nullable
    public IndustrialHtV3ViewModel getViewModel() {
        return viewModel;
    }
}
