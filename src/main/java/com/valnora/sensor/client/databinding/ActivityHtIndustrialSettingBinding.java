/*
 * Declares typed references to the views of the industrial HT settings screen, plus a bindable
 * slot for an IndustrialHtV3ViewModel. A concrete subclass locates the views and passes them to
 * the protected constructor, which stores each one in a final field. That subclass also implements
 * setViewModel, which decides how storing the view model leads to a rebind.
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

/**
 * Industrial HT settings screen: one row per setting, the value texts bound to an
 * IndustrialHtV3ViewModel.
 */
public abstract class ActivityHtIndustrialSettingBinding extends ViewDataBinding {
    @NonNull
    public final View includeToolbar;
    @NonNull
    public final LinearLayout llBroadcastInterval;
    @NonNull
    public final LinearLayout llBroadcastPower;
    @NonNull
    public final LinearLayout llDataCollectionInterval;
    @NonNull
    public final LinearLayout llDelayRecordTime;
    @NonNull
    public final LinearLayout llDeviceSettingFirmwareUpgrade;
    @NonNull
    public final LinearLayout llHtAlarmSetting;
    @NonNull
    public final LinearLayout llHtSettingName;
    @NonNull
    public final LinearLayout llOpenHtDeviceStore;
    /**
     * The two Switch fields only expose the toggles as views; nothing in this class reads or
     * writes their checked state.
     */
    @NonNull
    public final Switch switchHtStore;
    @NonNull
    public final Switch switchTemperatureUnit;
    /**
     * The value texts are plain final references here; any binding of their text to the view model
     * happens in the subclass.
     */
    @NonNull
    public final TextView tvBroadcastIntervalValue;
    @NonNull
    public final TextView tvBroadcastPowerValue;
    @NonNull
    public final TextView tvDataCollectionIntervalValue;
    @NonNull
    public final TextView tvDelayRecordTimeValue;
    @NonNull
    public final TextView tvDownloadUpgrade;
    @NonNull
    public final TextView tvExportData;
    @NonNull
    public final TextView tvFirmwareVersion;
    @NonNull
    public final TextView tvPowerOff;
    @NonNull
    public final TextView tvResetDevice;
    @NonNull
    public final TextView tvSensorName;
    @Bindable
    protected IndustrialHtV3ViewModel viewModel;

    /**
     * Views arrive in the order the subclass passes them. _localFieldCount is the number of
     * observable fields that subclass watches.
     */
    protected ActivityHtIndustrialSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, View includeToolbar, LinearLayout llBroadcastInterval, LinearLayout llBroadcastPower, LinearLayout llDataCollectionInterval, LinearLayout llDelayRecordTime, LinearLayout llDeviceSettingFirmwareUpgrade, LinearLayout llHtAlarmSetting, LinearLayout llHtSettingName, LinearLayout llOpenHtDeviceStore, Switch switchHtStore, Switch switchTemperatureUnit, TextView tvBroadcastIntervalValue, TextView tvBroadcastPowerValue, TextView tvDataCollectionIntervalValue, TextView tvDelayRecordTimeValue, TextView tvDownloadUpgrade, TextView tvExportData, TextView tvFirmwareVersion, TextView tvPowerOff, TextView tvResetDevice, TextView tvSensorName) {
        // Gives ViewDataBinding the component, the root and the count of watched observable
        // fields, then stores the views in parameter order. Two arguments of the same type that
        // are swapped in a call land in the wrong fields without any error.
        super(_bindingComponent, _root, _localFieldCount);
        this.includeToolbar = includeToolbar;
        this.llBroadcastInterval = llBroadcastInterval;
        this.llBroadcastPower = llBroadcastPower;
        this.llDataCollectionInterval = llDataCollectionInterval;
        this.llDelayRecordTime = llDelayRecordTime;
        this.llDeviceSettingFirmwareUpgrade = llDeviceSettingFirmwareUpgrade;
        this.llHtAlarmSetting = llHtAlarmSetting;
        this.llHtSettingName = llHtSettingName;
        this.llOpenHtDeviceStore = llOpenHtDeviceStore;
        this.switchHtStore = switchHtStore;
        this.switchTemperatureUnit = switchTemperatureUnit;
        this.tvBroadcastIntervalValue = tvBroadcastIntervalValue;
        this.tvBroadcastPowerValue = tvBroadcastPowerValue;
        this.tvDataCollectionIntervalValue = tvDataCollectionIntervalValue;
        this.tvDelayRecordTimeValue = tvDelayRecordTimeValue;
        this.tvDownloadUpgrade = tvDownloadUpgrade;
        this.tvExportData = tvExportData;
        this.tvFirmwareVersion = tvFirmwareVersion;
        this.tvPowerOff = tvPowerOff;
        this.tvResetDevice = tvResetDevice;
        this.tvSensorName = tvSensorName;
    }

    /**
     * Abstract, so each concrete binding chooses whether storing the model schedules a rebind;
     * null is accepted.
     */
    public abstract void setViewModel(@Nullable IndustrialHtV3ViewModel viewModel);

    /**
     * Returns the protected field as it stands; it stays null unless something assigns it.
     */
    @Nullable
    public IndustrialHtV3ViewModel getViewModel() {
        return viewModel;
    }
}
