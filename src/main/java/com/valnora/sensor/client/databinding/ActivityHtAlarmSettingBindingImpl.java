/*
 * Binds the alarm-setting screen to an IndustrialHtV3ViewModel in both directions. A dirty-bit
 * mask records what changed: 0x1, 0x2 and 0x4 for the three observed text fields (local slots 0,
 * 1, 2), 0x8 for a new view model and 0x10 for a full rebind. executeBindings takes and clears the
 * mask, reads only the values whose bits are set, and pushes them to the views. The three switch
 * listeners carry user toggles back into the view model.
 */
package com.valnora.sensor.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.vm.IndustrialHtV3ViewModel;

public class ActivityHtAlarmSettingBindingImpl extends ActivityHtAlarmSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDED_LAYOUTS = null;
    /**
     * Maps the three row layouts, found by id, to binding slots 7 to 9; slots 1 to 6 hold the
     * tagged switches and value labels, and slot 0 holds the root.
     */
    @Nullable
    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    /**
     * Installed by executeBindings on a full rebind. When the user toggles the switch, it passes
     * the new checked state to alarmTemperature1Switch; with no view model set, the change is
     * dropped.
     */
    private InverseBindingListener switchAlarmTemperature1Listener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean switchAlarmTemperature1Checked = switchAlarmTemperature1.isChecked();
            IndustrialHtV3ViewModel viewModelIndustrialHtV3ViewModel = viewModel;
            boolean viewModelIndustrialHtV3ViewModelJavaLangObjectNull = (viewModelIndustrialHtV3ViewModel) != (null);
            if (viewModelIndustrialHtV3ViewModelJavaLangObjectNull) {
                viewModelIndustrialHtV3ViewModel.alarmTemperature1Switch(switchAlarmTemperature1Checked);
            }
        }
    };
    /**
     * Same pattern as the first listener, forwarding the checked state to alarmTemperature2Switch.
     */
    private InverseBindingListener switchAlarmTemperature2Listener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean switchAlarmTemperature2Checked = switchAlarmTemperature2.isChecked();
            IndustrialHtV3ViewModel viewModelIndustrialHtV3ViewModel = viewModel;
            boolean viewModelIndustrialHtV3ViewModelJavaLangObjectNull = (viewModelIndustrialHtV3ViewModel) != (null);
            if (viewModelIndustrialHtV3ViewModelJavaLangObjectNull) {
                viewModelIndustrialHtV3ViewModel.alarmTemperature2Switch(switchAlarmTemperature2Checked);
            }
        }
    };
    /**
     * Same pattern again, forwarding the checked state to alarmHumiditySwitch.
     */
    private InverseBindingListener switchAlarmHumidityListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean switchAlarmHumidityChecked = switchAlarmHumidity.isChecked();
            IndustrialHtV3ViewModel viewModelIndustrialHtV3ViewModel = viewModel;
            boolean viewModelIndustrialHtV3ViewModelJavaLangObjectNull = (viewModelIndustrialHtV3ViewModel) != (null);
            if (viewModelIndustrialHtV3ViewModelJavaLangObjectNull) {
                viewModelIndustrialHtV3ViewModel.alarmHumiditySwitch(switchAlarmHumidityChecked);
            }
        }
    };
    /**
     * Starts with every bit set, and the constructor replaces it with 0x10 through invalidateAll
     * before any bind runs. Every access is synchronized on this object.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout llRoot;

    static {
        VIEW_ID_MAP.put(R.id.ll_alarm_temperature1, 7);
        VIEW_ID_MAP.put(R.id.ll_alarm_temperature2, 8);
        VIEW_ID_MAP.put(R.id.ll_alarm_humidity, 9);
    }

    public ActivityHtAlarmSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a 10-slot array: tagged views by their tag index,
        // the rest through VIEW_ID_MAP.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, INCLUDED_LAYOUTS, VIEW_ID_MAP));
    }

    private ActivityHtAlarmSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of local observable fields, matching registration slots 0 to 2 used in
        // executeBindings.
        super(bindingComponent, root, 3
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[8]
                , (android.widget.Switch) bindings[6]
                , (android.widget.Switch) bindings[2]
                , (android.widget.Switch) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[3]
        );
        this.llRoot = (LinearLayout) bindings[0];
        // Clears the layout tags that mapBindings read, now that the views are captured in fields.
        this.llRoot.setTag(null);
        this.switchAlarmTemperature1.setTag(null);
        this.switchAlarmTemperature2.setTag(null);
        this.switchAlarmHumidity.setTag(null);
        this.tvAlarmHumidityValue.setTag(null);
        this.tvAlarmTemperature1Value.setTag(null);
        this.tvAlarmTemperature2Value.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first bind, which is also the pass that
        // installs the switch listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns rather than ORs because 0x10 is in every mask executeBindings tests, so
                // any pending bits add nothing.
                dirtyFlags = 0x10L;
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
        // 4 is the same id this class passes to notifyPropertyChanged for the view model. Any
        // other id returns false, telling the caller this layout has no such variable.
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
            // 0x8 appears in every value mask (0x19, 0x18, 0x1a, 0x1c) but not in the 0x10-only
            // listener check. So a new view model re-reads all values and re-registers observers
            // without reinstalling listeners.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is alarmTemp2Text, 1 is
        // alarmHumidityText and 2 is alarmTemp1Text. The boolean result tells the framework
        // whether a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onAlarmTextOneChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onAlarmTextTwoChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onAlarmTextThreeChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onAlarmTextOneChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelAlarmTemp2Text, int fieldId) {
        // fieldId 0 means the observable's whole value changed; other property ids return false
        // and cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    // Slot 0 holds alarmTemp2Text, so bit 0x1 matches only mask 0x19, which
                    // refreshes tvAlarmTemperature2Value.
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
            return false;
    }

    private boolean onAlarmTextTwoChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelAlarmHumidityText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Slot 1 holds alarmHumidityText, so bit 0x2 matches only mask 0x1a, the
                    // humidity label.
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
            return false;
    }

    private boolean onAlarmTextThreeChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelAlarmTemp1Text, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Slot 2 holds alarmTemp1Text, so bit 0x4 matches only mask 0x1c, the
                    // temperature 1 label.
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
            return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the mask under the lock, so changes reported while views are being
        // updated set fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String alarmTemp1TextGet1 = null;
        java.lang.String alarmHumidityTextGet = null;
        androidx.databinding.ObservableField<java.lang.String> ViewModelAlarmTemp2Text = null;
        java.lang.String alarmTemp2TextGet = null;
        com.valnora.sensor.client.vm.IndustrialHtV3ViewModel viewModel = this.viewModel;
        androidx.databinding.ObservableField<java.lang.String> ViewModelAlarmHumidityText = null;
        boolean viewModelAlarmTemp2SwitchGet = false;
        androidx.databinding.ObservableField<java.lang.String> ViewModelAlarmTemp1Text = null;
        boolean viewModelAlarmTemp1SwitchGet = false;
        boolean viewModelAlarmHumiditySwitchGet = false;

        // Each group below runs when its own bit, 0x8 or 0x10 is set. Example: with only 0x2
        // pending, just mask 0x1a matches, so only the humidity text is read and set and the
        // switches are left alone.
        if (((dirtyFlags & 0x1fL) != 0)) {


            if (((dirtyFlags & 0x19L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.alarmTemp2Text
                        ViewModelAlarmTemp2Text = viewModel.getAlarmTemp2Text();
                    }
                    // Moves the slot 0 listener onto the current observable, or removes it when
                    // the view model or field is null, so later set calls on that field mark bit
                    // 0x1.
                    updateRegistration(0, ViewModelAlarmTemp2Text);


                    if (ViewModelAlarmTemp2Text != null) {
                        // read viewModel.alarmTemp2Text.get()
                        alarmTemp2TextGet = ViewModelAlarmTemp2Text.get();
                    }
            }
            if (((dirtyFlags & 0x18L) != 0)) {

                    // The enabled flags are plain reads, not observables, so they refresh only
                    // when the view model is set or everything is invalidated; with no view model,
                    // all three switches show off.
                    if (viewModel != null) {
                        // read viewModel.alarmTemp2Enabled
                        viewModelAlarmTemp2SwitchGet = viewModel.isAlarmTemp2Enabled();
                        // read viewModel.alarmTemp1Enabled
                        viewModelAlarmTemp1SwitchGet = viewModel.isAlarmTemp1Enabled();
                        // read viewModel.alarmHumidityEnabled
                        viewModelAlarmHumiditySwitchGet = viewModel.isAlarmHumidityEnabled();
                    }
            }
            if (((dirtyFlags & 0x1aL) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.alarmHumidityText
                        ViewModelAlarmHumidityText = viewModel.getAlarmHumidityText();
                    }
                    updateRegistration(1, ViewModelAlarmHumidityText);


                    if (ViewModelAlarmHumidityText != null) {
                        // read viewModel.alarmHumidityText.get()
                        alarmHumidityTextGet = ViewModelAlarmHumidityText.get();
                    }
            }
            if (((dirtyFlags & 0x1cL) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.alarmTemp1Text
                        ViewModelAlarmTemp1Text = viewModel.getAlarmTemp1Text();
                    }
                    updateRegistration(2, ViewModelAlarmTemp1Text);


                    if (ViewModelAlarmTemp1Text != null) {
                        // read viewModel.alarmTemp1Text.get()
                        alarmTemp1TextGet1 = ViewModelAlarmTemp1Text.get();
                    }
            }
        }
        // The adapter's setChecked changes a switch only when the value differs, so pushing an
        // unchanged state does not fire the inverse listeners.
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchAlarmTemperature1, viewModelAlarmTemp1SwitchGet);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchAlarmTemperature2, viewModelAlarmTemp2SwitchGet);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchAlarmHumidity, viewModelAlarmHumiditySwitchGet);
        }
        // Passing null as the plain checked listener leaves the inverse callback as the only
        // reaction to a toggle.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchAlarmTemperature1, (android.widget.CompoundButton.OnCheckedChangeListener)null, switchAlarmTemperature1Listener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchAlarmTemperature2, (android.widget.CompoundButton.OnCheckedChangeListener)null, switchAlarmTemperature2Listener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchAlarmHumidity, (android.widget.CompoundButton.OnCheckedChangeListener)null, switchAlarmHumidityListener);
        }
        // With no view model, or a null text field, the label is given null.
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlarmHumidityValue, alarmHumidityTextGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlarmTemperature1Value, alarmTemp1TextGet1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlarmTemperature2Value, alarmTemp2TextGet);
        }
    }
}
