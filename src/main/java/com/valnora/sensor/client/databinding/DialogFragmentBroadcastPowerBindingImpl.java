/*
 * Binds the broadcast-power dialog. setPower stores the value, sets dirty flag 0 and requests a
 * rebind. executeBindings later writes String.valueOf(power) into tvPowerValue whenever flag 0 or
 * the initial flag 1 is set. The id table, the six-slot array and the constructor casts must agree
 * for each view to reach the right field.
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
 * Only the power text is bound, to String.valueOf(power). The other views are found by id.
 */
public class DialogFragmentBroadcastPowerBindingImpl extends DialogFragmentBroadcastPowerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 0 (root) and 1 (power text) are found through their tags.
        sViewsWithIds = new SparseIntArray();
        // Slot numbers match the constructor casts. For example, power_slider is slot 3 and
        // becomes powerSlider.
        sViewsWithIds.put(R.id.tv_power_label, 2);
        sViewsWithIds.put(R.id.power_slider, 3);
        sViewsWithIds.put(R.id.tv_dialog_cancel, 4);
        sViewsWithIds.put(R.id.tv_dialog_ok, 5);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public DialogFragmentBroadcastPowerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DialogFragmentBroadcastPowerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // tvPowerValue comes from slot 1, the tagged view, not from the id table.
        super(bindingComponent, root, 0
            , (com.google.android.material.slider.Slider) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The value text's lookup tag is cleared just as the root's is, once mapping has found it.
        this.tvPowerValue.setTag(null);
        setRootTag(root);
        // invalidateAll sets flag 1, which the 0x3 mask in executeBindings includes. The first
        // pass therefore writes the text even if setPower is never called, and it shows "0".
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 alone, meaning "refresh everything"; any pending power flag is dropped,
                // since the full pass covers it.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // 1 is the id of the power variable
        if (1 == variableId) {
            // The Integer is unboxed into setPower's int parameter, so null throws
            // NullPointerException and a non-Integer throws ClassCastException.
            setPower((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPower(int Power) {
        // The value is stored before the flag is set under the lock, so a pass that sees flag 0
        // reads the new number.
        this.mPower = Power;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property listeners that power changed; 1 is the same id that setVariable checks.
        notifyPropertyChanged(1);
        // Schedules executeBindings, so several setPower calls before the next frame collapse into
        // one text update.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String stringValueOfPower = null;
        // Read once into a local, so the string and the text written to the view come from the
        // same value.
        int power = mPower;

        // 0x3 covers flag 0 (power changed) and flag 1 (full invalidate). For example, setPower(7)
        // sets 0x1, the test passes and the text becomes "7". A value of -4 shows "-4", since
        // nothing here limits the range.
        if ((dirtyFlags & 0x3L) != 0) {



                // read String.valueOf(power)
                stringValueOfPower = java.lang.String.valueOf(power);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPowerValue, stringValueOfPower);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): power
        flag 1 (0x2L): null
    flag mapping end*/
}
