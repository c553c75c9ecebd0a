/*
 * Binds one SensorModule to the ht_list row class under the Zh name, with the MAC address as the
 * only value shown, in tvScanDeviceMac. mapBindings uses a static id table to collect 21 views
 * into an array, and the constructor casts those slots into the base constructor's fixed order. It
 * then invalidates everything and queues a first pass. Setting the model, directly or through
 * setVariable id 2, stores it and sets a dirty bit under the object lock. executeBindings consumes
 * the bits and writes the text, so the setters and the binding pass share only mDirtyFlags and
 * mSensorModule.
 */
package com.valnora.sensor.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.R;

public class ItemScanIndustrialHtListBindingZhImpl extends ItemScanIndustrialHtListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are no included layouts, so nothing nested is mapped.
        sIncludes = null;
        // Each entry gives a view id its slot index. Slots 0 and 1, the root and the MAC text
        // view, are found by binding tag and so are absent here. Any new id must get an unused
        // slot below the array size passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_scan_device_name, 2);
        sViewsWithIds.put(R.id.iv_marked, 3);
        sViewsWithIds.put(R.id.line_mac, 4);
        sViewsWithIds.put(R.id.bv_battery, 5);
        sViewsWithIds.put(R.id.view_line_2, 6);
        sViewsWithIds.put(R.id.iv_scan_signal, 7);
        sViewsWithIds.put(R.id.view_line_1, 8);
        sViewsWithIds.put(R.id.tv_scan_device_comfortable, 9);
        sViewsWithIds.put(R.id.ll_normal_use, 10);
        sViewsWithIds.put(R.id.tv_temp_title, 11);
        sViewsWithIds.put(R.id.tv_circle_temperature, 12);
        sViewsWithIds.put(R.id.line_center, 13);
        sViewsWithIds.put(R.id.tv_humi_title, 14);
        sViewsWithIds.put(R.id.tv_circle_humidity, 15);
        sViewsWithIds.put(R.id.cl_exception, 16);
        sViewsWithIds.put(R.id.tv_temp_title1, 17);
        sViewsWithIds.put(R.id.line_center1, 18);
        sViewsWithIds.put(R.id.tv_humi_title1, 19);
        sViewsWithIds.put(R.id.tv_circle_exception, 20);
    }

    public ItemScanIndustrialHtListBindingZhImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 21 covers slots 0 through 20, the largest index assigned above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ItemScanIndustrialHtListBindingZhImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast index has to match its parameter position in the base constructor. For
        // example, slot 16 is clException and slot 2 is tvScanDeviceName. The 0 registers no
        // observable local fields.
        super(bindingComponent, root, 0
            , (com.valnora.sensor.client.widget.BatteryView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[17]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[6]
            );
        // Clears the binding tags from the root and MAC views after mapping has used them.
        this.rootLayout.setTag(null);
        this.tvScanDeviceMac.setTag(null);
        // Stores this binding on the root so it can later be retrieved from the view.
        setRootTag(root);
        // Forces an initial pass, so the MAC text is set, to null if no model has been given yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than ORing turns the all-ones starting value into just 0x2, the
                // bit that makes the pass redo everything.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the SensorModule variable
        if (2 == variableId) {
            // Throws ClassCastException for an object of another type. null is accepted and clears
            // the model.
            setSensorModule((com.valnora.sensor.ble.bean.SensorModule) variable);
        }
        else {
            // Returns false for ids this layout does not declare.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorModule(@Nullable com.valnora.sensor.ble.bean.SensorModule SensorModule) {
        // The model is stored before its flag is raised, so the queued pass sees the new value.
        this.mSensorModule = SensorModule;
        synchronized(this) {
            // OR keeps any pending 0x2 bit. For example, 0x2 becomes 0x3, and both bits are
            // cleared together in the next pass.
            mDirtyFlags |= 0x1L;
        }
        // Fires a change for property 2 to any listeners on this binding.
        notifyPropertyChanged(2);
        // Schedules the pass instead of binding now, so repeated sets within one frame are merged.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under the setters' lock means a set that races the pass raises a new
        // bit and is bound on the following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String sensorModuleGetMacAddress = null;
        com.valnora.sensor.ble.bean.SensorModule sensorModule = mSensorModule;

        // The 0x3 mask fires on either the model bit or the invalidate bit. A flag value of 0
        // leaves the view untouched.
        if ((dirtyFlags & 0x3L) != 0) {
                // A null model gives null text instead of a NullPointerException.
                if (sensorModule != null) {
                    // read sensorModule.getMacAddress()
                    sensorModuleGetMacAddress = sensorModule.getMacAddress();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Writes the MAC text, clearing it when the value is null. Identical text is not set
            // again.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvScanDeviceMac, sensorModuleGetMacAddress);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): sensorModule
        flag 1 (0x2L): null
    flag mapping end*/
}
