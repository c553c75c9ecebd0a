/*
 * Declares typed references for a broadcast-interval screen: a toolbar, a title, two text entries
 * named for start and end values, and a label for the set value, all fixed at construction.
 * Getting and setting the IndustrialHtV3ViewModel are both left abstract for a subclass to
 * implement.
 */
package com.valnora.sensor.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.vm.IndustrialHtV3ViewModel;

public abstract class ActivitySetBroadcastIntervalBinding extends ViewDataBinding {
    @NonNull
    public final EditText etValueEnd;
    @NonNull
    public final EditText etValueStart;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSetValue;

    /**
     * Parameters come in a different order from the fields, and subclasses pass views by this
     * order. Swapping the two EditText arguments would not be caught at compile time.
     */
    protected ActivitySetBroadcastIntervalBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvTitle, EditText etValueEnd, EditText etValueStart, Toolbar toolbar, TextView tvSetValue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvTitle = tvTitle;
        this.etValueEnd = etValueEnd;
        this.etValueStart = etValueStart;
        this.toolbar = toolbar;
        this.tvSetValue = tvSetValue;
    }

    public abstract void setViewModel(@Nullable IndustrialHtV3ViewModel viewModel);

    @Nullable
    public abstract IndustrialHtV3ViewModel getViewModel();
}
