/*
 * Pushes an IndustrialHtV3ViewModel's device settings one way, into the industrial sensor settings
 * screen. Dirty bits 0x1 to 0x8 mark changes in the four observed fields (local slots 0 to 3),
 * 0x10 marks a new view model and 0x20 a full rebind. executeBindings takes and clears the mask,
 * reads only the values whose masks match, formats the power and interval strings and prefixes the
 * firmware version, then sets the six value labels.
 */
package com.valnora.sensor.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.vm.IndustrialHtV3ViewModel;

public class ActivityHtIndustrialSettingBindingImpl extends ActivityHtIndustrialSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDED_LAYOUTS = null;
    @Nullable
    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    /**
     * Starts with every bit set, and the constructor's invalidateAll call replaces it with 0x20.
     * Every access is synchronized on this object.
     */
    private long dirtyFlags = -1;
    /**
     * Slot 1 is held here so its tag can be cleared; no binding in this class writes to it.
     */
    @NonNull
    private final LinearLayout llContent;
    @NonNull
    private final LinearLayout llRoot;

    static {
        // These views are found by id and fill slots 8 to 22. Slots 0 to 7 are views tagged in the
        // layout.
        VIEW_ID_MAP.put(R.id.include_toolbar, 8);
        VIEW_ID_MAP.put(R.id.ll_ht_setting_name, 9);
        VIEW_ID_MAP.put(R.id.switch_temperature_unit, 10);
        VIEW_ID_MAP.put(R.id.ll_open_ht_device_store, 11);
        VIEW_ID_MAP.put(R.id.switch_ht_store, 12);
        VIEW_ID_MAP.put(R.id.ll_ht_alarm_setting, 13);
        VIEW_ID_MAP.put(R.id.ll_broadcast_power, 14);
        VIEW_ID_MAP.put(R.id.ll_broadcast_interval, 15);
        VIEW_ID_MAP.put(R.id.ll_data_collection_interval, 16);
        VIEW_ID_MAP.put(R.id.ll_delay_record_time, 17);
        VIEW_ID_MAP.put(R.id.ll_device_setting_firmware_upgrade, 18);
        VIEW_ID_MAP.put(R.id.tv_export_data, 19);
        VIEW_ID_MAP.put(R.id.tv_reset_device, 20);
        VIEW_ID_MAP.put(R.id.tv_power_off, 21);
        VIEW_ID_MAP.put(R.id.tv_download_upgrade, 22);
    }

    public ActivityHtIndustrialSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array has 23 slots, 0 to 22.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, INCLUDED_LAYOUTS, VIEW_ID_MAP));
    }

    private ActivityHtIndustrialSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable registration slots, 0 to 3, used by updateRegistration in
        // executeBindings. Arguments follow the base constructor's parameter order, so slot
        // numbers do not follow field order.
        super(bindingComponent, root, 4
                , (View) bindings[8]
                , (LinearLayout) bindings[15]
                , (LinearLayout) bindings[14]
                , (LinearLayout) bindings[16]
                , (LinearLayout) bindings[17]
                , (LinearLayout) bindings[18]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[11]
                , (android.widget.Switch) bindings[12]
                , (android.widget.Switch) bindings[10]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[2]
        );
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        this.llContent = (LinearLayout) bindings[1];
        this.llContent.setTag(null);
        // Tags are cleared for slots 0 to 7, the views mapBindings found by tag.
        this.tvBroadcastIntervalValue.setTag(null);
        this.tvBroadcastPowerValue.setTag(null);
        this.tvDataCollectionIntervalValue.setTag(null);
        this.tvDelayRecordTimeValue.setTag(null);
        this.tvFirmwareVersion.setTag(null);
        this.tvSensorName.setTag(null);
        setRootTag(root);
        // Schedules the first bind with bit 0x20, which every mask tested in executeBindings
        // includes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing is enough, because 0x20 already selects every group.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is also the id given to notifyPropertyChanged for the view model; any other id returns
        // false.
        if (4 == variableId) {
            setViewModel((IndustrialHtV3ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable IndustrialHtV3ViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x10 is in every value mask (0x30, 0x31, 0x32, 0x34, 0x38), so a new view model
            // re-reads every value and moves all four registrations to its observables.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the updateRegistration slot: 0 is dataCollectionIntervalText, 1 is
        // broadcastPower, 2 is broadcastInterval and 3 is delayedRecordingTimeText. The cast types
        // match those fields.
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onPowerValueChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onTimeValueChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onUnitChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onTitleChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
        // fieldId 0 means the whole observable value changed; other ids return false and cause no
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    // Slot 0 is dataCollectionIntervalText, so 0x1 matches only mask 0x31, the
                    // data collection label.
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
            return false;
    }

    private boolean onPowerValueChanged(androidx.databinding.ObservableInt ViewModelPowerValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Slot 1 is broadcastPower, so 0x2 matches only mask 0x32, the power label.
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
            return false;
    }

    private boolean onTimeValueChanged(androidx.databinding.ObservableInt ViewModelTimeValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Slot 2 is broadcastInterval, so 0x4 matches only mask 0x34, the interval
                    // label.
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
            return false;
    }

    private boolean onUnitChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelUnit, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Slot 3 is delayedRecordingTimeText, so 0x8 matches only mask 0x38, the delay
                    // label.
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
            return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes reported during this pass set new bits and
        // schedule another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelBroadcastIntervalText = null;
        java.lang.String viewModelFirmwareVersionLLvToStringViewModelFirmwareVersion = null;
        java.lang.String viewModelDelayedRecordingTimeTextGet = null;
        java.lang.String viewModelBroadcastPowerText = null;
        java.lang.String viewModelFirmwareVersion = null;
        java.lang.String viewModelTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelDelayedRecordingTimeText = null;
        com.valnora.sensor.client.vm.IndustrialHtV3ViewModel viewModel = this.viewModel;
        java.lang.String viewModelDataCollectionIntervalTextGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelDataCollectionIntervalText = null;
        java.lang.String viewModelTimeValue = null;
        androidx.databinding.ObservableInt viewModelBroadcastInterval = null;
        androidx.databinding.ObservableInt viewModelBroadcastPower = null;
        int viewModelPowerValueGet = 0;
        int viewModelBroadcastIntervalGet = 0;

        // Groups run independently. Example: a broadcastPower change leaves 0x2, so only the 0x32
        // group reads the power and only tvBroadcastPowerValue is set.
        if (((dirtyFlags & 0x3fL) != 0)) {


            // Sensor name and firmware version are plain getters, not observed, so they change on
            // screen only when the view model is replaced or everything is invalidated.
            if (((dirtyFlags & 0x30L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.sensorName
                        viewModelTitleGet = viewModel.getSensorName();
                        // read viewModel.firmwareVersion
                        viewModelFirmwareVersion = viewModel.getFirmwareVersion();
                    }


                    // read ("v" + viewModel.firmwareVersion)
                    viewModelFirmwareVersionLLvToStringViewModelFirmwareVersion = "v" + viewModelFirmwareVersion;
            }
            if (((dirtyFlags & 0x31L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.dataCollectionIntervalText
                        viewModelDataCollectionIntervalText = viewModel.getDataCollectionIntervalText();
                    }
                    // Re-points the slot 0 listener at the current observable, or removes it when
                    // the view model or field is null.
                    updateRegistration(0, viewModelDataCollectionIntervalText);


                    if (viewModelDataCollectionIntervalText != null) {
                        // read viewModel.dataCollectionIntervalText.get()
                        viewModelDataCollectionIntervalTextGet = viewModelDataCollectionIntervalText.get();
                    }
            }
            if (((dirtyFlags & 0x32L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.broadcastPower
                        viewModelBroadcastPower = viewModel.getBroadcastPower();
                    }
                    updateRegistration(1, viewModelBroadcastPower);


                    if (viewModelBroadcastPower != null) {
                        // read viewModel.broadcastPower.get()
                        viewModelPowerValueGet = viewModelBroadcastPower.get();
                    }


                    // read (viewModel.broadcastPower.get()) + ("dBm")
                    viewModelBroadcastPowerText = (viewModelPowerValueGet) + ("dBm");
            }
            if (((dirtyFlags & 0x34L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.broadcastInterval
                        viewModelBroadcastInterval = viewModel.getBroadcastInterval();
                    }
                    updateRegistration(2, viewModelBroadcastInterval);


                    if (viewModelBroadcastInterval != null) {
                        // read viewModel.broadcastInterval.get()
                        viewModelBroadcastIntervalGet = viewModelBroadcastInterval.get();
                    }


                    // read ("") + (viewModel.broadcastInterval.get())
                    viewModelTimeValue = ("") + (viewModelBroadcastIntervalGet);
                    // read (("") + (viewModel.broadcastInterval.get())) + ("ms")
                    viewModelBroadcastIntervalText = (viewModelTimeValue) + ("ms");
            }
            if (((dirtyFlags & 0x38L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.delayedRecordingTimeText
                        viewModelDelayedRecordingTimeText = viewModel.getDelayedRecordingTimeText();
                    }
                    updateRegistration(3, viewModelDelayedRecordingTimeText);


                    if (viewModelDelayedRecordingTimeText != null) {
                        // read viewModel.delayedRecordingTimeText.get()
                        viewModelDelayedRecordingTimeTextGet = viewModelDelayedRecordingTimeText.get();
                    }
            }
        }
        // Each label is set only when its mask matches, so a partial change leaves the other
        // labels untouched.
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBroadcastIntervalValue, viewModelBroadcastIntervalText);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBroadcastPowerValue, viewModelBroadcastPowerText);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDataCollectionIntervalValue, viewModelDataCollectionIntervalTextGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDelayRecordTimeValue, viewModelDelayedRecordingTimeTextGet);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFirmwareVersion, viewModelFirmwareVersionLLvToStringViewModelFirmwareVersion);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSensorName, viewModelTitleGet);
        }
    }
}
