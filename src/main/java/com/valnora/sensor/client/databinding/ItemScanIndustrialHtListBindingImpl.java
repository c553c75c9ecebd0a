/*
 * Binds one SensorModule to the ht_list row, and only its MAC address reaches the screen, as the
 * text of tvScanDeviceMac. A static id table lets mapBindings gather 21 views into an array whose
 * slots feed the base constructor. The constructor then marks everything dirty and queues a first
 * pass. setSensorModule, or setVariable with id 2, stores the model and sets a dirty bit.
 * executeBindings later takes the bits under the object lock and pushes the new text. mDirtyFlags
 * is the state shared between the setters and the binding pass.
 */
package com.valnora.sensor.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.R;

public class ItemScanIndustrialHtListBindingImpl extends ItemScanIndustrialHtListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The row has no included layouts, so mapBindings has nothing to descend into.
        sIncludes = null;
        // Maps view ids to slots in the bindings array. Slot 0 (root) and slot 1 (tvScanDeviceMac)
        // have no entry because they are located through their binding tags. A new id-only view
        // needs the next free slot and a larger array size.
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

    public ItemScanIndustrialHtListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the array length, for slots 0 to 20, and 20 is the highest index in the table
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ItemScanIndustrialHtListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot casts must line up with the base constructor's parameter order. For example,
        // bindings[5] is the BatteryView and bindings[0] is the root ConstraintLayout. The 0 means
        // no observable fields are tracked.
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
        // Clears the binding tags from the two tagged views once they have been located, which
        // leaves their tags free for other use.
        this.rootLayout.setTag(null);
        this.tvScanDeviceMac.setTag(null);
        // Attaches this binding to the root view so it can be looked up again from that view.
        setRootTag(root);
        // Queues the first pass, so the MAC text is written even if no model is ever set; it is
        // null in that case.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces the all-ones starting value with the single invalidate
                // bit 0x2, which executeBindings treats the same as a model change.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means some change has not yet been pushed to the views.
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
            // A non-SensorModule object throws ClassCastException here, while null passes through
            // and clears the model.
            setSensorModule((com.valnora.sensor.ble.bean.SensorModule) variable);
        }
        else {
            // Any other id returns false, telling the caller this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorModule(@Nullable com.valnora.sensor.ble.bean.SensorModule SensorModule) {
        // The field is written before the flag, so the pass that the flag triggers reads the new
        // model.
        this.mSensorModule = SensorModule;
        synchronized(this) {
            // ORing in bit 0x1 keeps any pending 0x2, so an earlier invalidateAll is not lost.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners on this binding that variable 2 changed.
        notifyPropertyChanged(2);
        // Queues the rebind instead of running it, so several sets before the next frame end in
        // one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, because the local field count is 0, so no field
        // change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen under the same lock the setters use. A change that lands
        // during the pass sets a fresh bit and gets its own pass rather than being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String sensorModuleGetMacAddress = null;
        com.valnora.sensor.ble.bean.SensorModule sensorModule = mSensorModule;

        // Mask 0x3 covers both the model bit and the invalidate bit. Flags of 0x1, 0x2 or 0x3 all
        // give nonzero and refresh the text, while 0 skips it.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null model the MAC value stays null instead of throwing.
                if (sensorModule != null) {
                    // read sensorModule.getMacAddress()
                    sensorModuleGetMacAddress = sensorModule.getMacAddress();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A null value clears the text. The adapter leaves the view alone when the new text
            // equals the current one.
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
