/*
 * Holds the five views of the broadcast-interval dialog: a SeekBar, a label, a value text, and
 * cancel and OK texts. The three-argument inflate supplies the default binding component and
 * delegates to the four-argument form. That form inflates dialog_fragment_broadcast_interval and
 * casts the result to this type.
 */
package com.valnora.sensor.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.R;

/**
 * Holds the views of the dialog_fragment_broadcast_interval layout. The layout has no variables.
 */
public abstract class DialogFragmentBroadcastIntervalBinding extends ViewDataBinding {
    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView tvDialogCancel;

    @NonNull
    public final TextView tvDialogOk;

    @NonNull
    public final TextView tvIntervalLabel;

    @NonNull
    public final TextView tvIntervalValue;

    /**
     * Views are stored in parameter order, so the subclass must pass them in the order of this
     * signature.
     */
    protected DialogFragmentBroadcastIntervalBinding(Object _bindingComponent, View _root,
            int _localFieldCount, SeekBar seekBar, TextView tvDialogCancel, TextView tvDialogOk,
            TextView tvIntervalLabel, TextView tvIntervalValue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.seekBar = seekBar;
        this.tvDialogCancel = tvDialogCancel;
        this.tvDialogOk = tvDialogOk;
        this.tvIntervalLabel = tvIntervalLabel;
        this.tvIntervalValue = tvIntervalValue;
    }

    @NonNull
    public static DialogFragmentBroadcastIntervalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil.getDefaultComponent returns null unless one was set, and the
        // four-argument form accepts null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogFragmentBroadcastIntervalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if the layout's binding class is this type or a subclass. With
        // attachToRoot true, the inflated view is added to root. The @Deprecated mark points
        // callers to the three-argument form.
        return (DialogFragmentBroadcastIntervalBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.dialog_fragment_broadcast_interval, root, attachToRoot, component);
    }
}
