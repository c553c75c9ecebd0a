/*
 * Builds the two-wheel time dialog binding. The id table assigns slots 1 to 8, mapBindings fills a
 * nine-slot array, and the private constructor casts the slots into the parent's parameter order.
 * With no expressions, the dirty-flag cycle only marks and clears a pending pass.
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
 * No expression is bound here: the views are found by id and written by the dialog itself.
 */
public class DialogFragmentSelectHourTimeBindingImpl extends DialogFragmentSelectHourTimeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 is the root, found through its layout tag.
        sViewsWithIds = new SparseIntArray();
        // Slot order follows the layout ids. For example, btn_cancel is slot 7, yet it is the
        // first constructor argument.
        sViewsWithIds.put(R.id.tv_label1, 1);
        sViewsWithIds.put(R.id.tv_current1, 2);
        sViewsWithIds.put(R.id.tv_label2, 3);
        sViewsWithIds.put(R.id.tv_current2, 4);
        sViewsWithIds.put(R.id.wv_select1, 5);
        sViewsWithIds.put(R.id.wv_select2, 6);
        sViewsWithIds.put(R.id.btn_cancel, 7);
        sViewsWithIds.put(R.id.btn_confirm, 8);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public DialogFragmentSelectHourTimeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root plus eight ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DialogFragmentSelectHourTimeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Buttons come from slots 7 and 8, current texts from 2 and 4, labels from 1 and 3, and
        // wheels from 5 and 6. Mixing up a label and a current text would not fail, since both are
        // TextViews.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (com.contrarywind.view.WheelView) bindings[5]
            , (com.contrarywind.view.WheelView) bindings[6]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // After its layout tag is cleared, the root gets this binding as its tag via setRootTag.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first pass, which only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0 is the sole flag and stands for no variable.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero flag means a pass has not yet run.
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
            // Returns true for any id without storing the value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields, so every change is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and zeroed under the lock, with no view to update.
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
