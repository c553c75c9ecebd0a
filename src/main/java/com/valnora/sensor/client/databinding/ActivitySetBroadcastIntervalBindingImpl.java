/*
 * Builds the binding for the broadcast-interval setting screen. A static table maps view ids to
 * array slots, and the public constructor has mapBindings fill a six-slot array from the root. The
 * private constructor then casts slots 1 to 5 and passes them in the order the parent constructor
 * takes them. The dirty-flag fields follow the usual data binding scheme, but executeBindings only
 * clears the flags, because no view reads the view model.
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

/**
 * The layout binds no expression, so every view is found by id and the view model is only held.
 */
public class ActivitySetBroadcastIntervalBindingImpl extends ActivitySetBroadcastIntervalBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 is the root, found through its layout tag.
        sViewsWithIds = new SparseIntArray();
        // Slot numbers are indexes into the bindings array and must match the casts in the private
        // constructor. For example, toolbar is slot 1 and is cast to Toolbar there.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_set_value, 3);
        sViewsWithIds.put(R.id.et_value_start, 4);
        sViewsWithIds.put(R.id.et_value_end, 5);
    }

    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private IndustrialHtV3ViewModel mViewModel;

    public ActivitySetBroadcastIntervalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at index 0 plus the five ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySetBroadcastIntervalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because nothing observable is watched. Arguments follow the parent's
        // parameter order, not slot order, so slot 2 (tv_title) comes first and slot 1 (toolbar)
        // comes fourth.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's layout tag once mapping is done. setRootTag then records this binding
        // on the root so it can be looked up from that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with a rebind pending, so the first frame runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 1, the null flag in the mapping below, and drops any viewModel
                // flag. This replaces the all-ones start value as soon as the constructor runs.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a rebind is still queued.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id of the viewModel variable
        if (4 == variableId) {
            // A variable of another type throws ClassCastException here; null passes the cast and
            // is stored.
            setViewModel((IndustrialHtV3ViewModel) variable);
        }
        else {
            // Unknown ids return false so the caller can tell the variable is not part of this
            // layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable IndustrialHtV3ViewModel ViewModel) {
        // No expression reads the view model, so setting it schedules no rebind.
        this.mViewModel = ViewModel;
    }

    /**
     * Returns the value last passed to setViewModel or to setVariable with id 4, or null before
     * either runs.
     */
    @Override
    @Nullable
    public IndustrialHtV3ViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags together under the lock means a flag set by
            // invalidateAll after this point survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
