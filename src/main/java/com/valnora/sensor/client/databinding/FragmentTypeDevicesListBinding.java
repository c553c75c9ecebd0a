/*
 * Holds the views of a device-list fragment. These are a RecyclerView of devices inside a
 * swipe-to-refresh container, a filter text field, a scan button, a help icon, a toolbar with a
 * title, and an empty-state layout. The constructor stores them in parameter order.
 */
package com.valnora.sensor.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the views of the fragment_type_devices_list layout. The layout has no variables.
 */
public abstract class FragmentTypeDevicesListBinding extends ViewDataBinding {
    /**
     * deviceList and emptyLayout are separate views; this class does not switch their visibility.
     */
    @NonNull
    public final RecyclerView deviceList;

    @NonNull
    public final LinearLayout emptyLayout;

    /**
     * Only a reference to the field; no text watcher is attached in this class.
     */
    @NonNull
    public final EditText etFilterDevice;

    @NonNull
    public final ImageView helpIcon;

    @NonNull
    public final ImageButton ibHomeScan;

    /**
     * This class attaches no refresh listener and never sets the refreshing state.
     */
    @NonNull
    public final SwipeRefreshLayout scanRefresh;

    @NonNull
    public final Toolbar toolbarHome;

    @NonNull
    public final TextView tvHomeTitle;

    /**
     * Eight views in a fixed order; a subclass must pass them in the order of this signature.
     */
    protected FragmentTypeDevicesListBinding(Object _bindingComponent, View _root,
            int _localFieldCount, RecyclerView deviceList, LinearLayout emptyLayout,
            EditText etFilterDevice, ImageView helpIcon, ImageButton ibHomeScan,
            SwipeRefreshLayout scanRefresh, Toolbar toolbarHome, TextView tvHomeTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deviceList = deviceList;
        this.emptyLayout = emptyLayout;
        this.etFilterDevice = etFilterDevice;
        this.helpIcon = helpIcon;
        this.ibHomeScan = ibHomeScan;
        this.scanRefresh = scanRefresh;
        this.toolbarHome = toolbarHome;
        this.tvHomeTitle = tvHomeTitle;
    }
}
