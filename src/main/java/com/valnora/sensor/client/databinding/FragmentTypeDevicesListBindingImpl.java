/*
 * Connects the fragment's device-list layout to typed view fields without any bound expressions.
 * The public constructor has mapBindings collect the root and eight id'd views into a nine-slot
 * array. It passes them to the superclass by slot and then calls invalidateAll. mDirtyFlags is the
 * only state. invalidateAll, hasPendingBindings and executeBindings each touch it under a lock on
 * this binding, and executeBindings does nothing beyond taking and clearing the flag.
 */
package com.valnora.sensor.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.R;

/**
 * No expression is bound here: the views are found by id and driven by the fragment.
 */
public class FragmentTypeDevicesListBindingImpl extends FragmentTypeDevicesListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 is the root, found through its layout tag.
        sViewsWithIds = new SparseIntArray();
        // Each number is the slot in the bindings array that the private constructor casts, so
        // toolbar_home in slot 1 becomes the Toolbar. Changing a slot here means changing the
        // matching cast as well.
        sViewsWithIds.put(R.id.toolbar_home, 1);
        sViewsWithIds.put(R.id.tv_home_title, 2);
        sViewsWithIds.put(R.id.help_icon, 3);
        sViewsWithIds.put(R.id.et_filter_device, 4);
        sViewsWithIds.put(R.id.ib_home_scan, 5);
        sViewsWithIds.put(R.id.scan_refresh, 6);
        sViewsWithIds.put(R.id.device_list, 7);
        sViewsWithIds.put(R.id.empty_layout, 8);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public FragmentTypeDevicesListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array size: slot 0 for the root plus slots 1 to 8 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentTypeDevicesListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 says this binding watches no observable fields, which matches onFieldChange
        // returning false for every call.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.EditText) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageButton) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The field initializer of mDirtyFlags runs after super returns, so this call replaces its
        // all-ones start value with 0x1 and schedules a first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so nothing is set.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the same lock means an invalidateAll that arrives
            // afterwards sets the flag again rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
