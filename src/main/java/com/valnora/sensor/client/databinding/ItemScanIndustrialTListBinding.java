/*
 * Declares the view handles and the bindable SensorModule slot for the item_scan_industrial_t_list
 * row, together with inflate helpers. A subclass finds the views, passes them up in a fixed order
 * and implements setSensorModule. The inflate helpers pass the layout id to
 * ViewDataBinding.inflateInternal and cast the binding it returns, so a caller inflates first and
 * then sets a module for the next binding pass to show.
 */
package com.valnora.sensor.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.client.R;
import com.valnora.sensor.client.widget.BatteryView;

public abstract class ItemScanIndustrialTListBinding extends ViewDataBinding {
  @NonNull
  public final BatteryView batteryView;

  @NonNull
  public final AppCompatImageView ivMarked;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView tvCircleTemperature;

  @NonNull
  public final TextView tvScanDeviceComfortable;

  @NonNull
  public final TextView tvScanDeviceMac;

  @NonNull
  public final TextView tvScanDeviceName;

  /**
   * Written by setSensorModule in a subclass and read by its binding pass. While it is null the
   * MAC text is empty.
   */
  @Bindable
  protected SensorModule mSensorModule;

  /**
   * Parameter order is a contract with every subclass, which passes views by position. Only seven
   * of the views become fields here, and the rest are accepted for that fixed order.
   */
  protected ItemScanIndustrialTListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BatteryView batteryView, ConstraintLayout clException, AppCompatImageView ivMarked,
      ImageView ivScanSignal, View lineCenter1, View lineMac, ConstraintLayout llNormalUse,
      ConstraintLayout rootLayout, TextView tvCircleException, TextView tvCircleTemperature,
      TextView tvHumiTitle1, TextView tvScanDeviceComfortable, TextView tvScanDeviceMac,
      TextView tvScanDeviceName, TextView tvTempTitle, TextView tvTempTitle1, View viewLine1,
      View viewLine2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryView = batteryView;
    this.ivMarked = ivMarked;
    this.rootLayout = rootLayout;
    this.tvCircleTemperature = tvCircleTemperature;
    this.tvScanDeviceComfortable = tvScanDeviceComfortable;
    this.tvScanDeviceMac = tvScanDeviceMac;
    this.tvScanDeviceName = tvScanDeviceName;
  }

  public abstract void setSensorModule(@Nullable SensorModule sensorModule);

  /**
   * Falls back to the default binding component. The root and attachToRoot arguments work as they
   * do in LayoutInflater.inflate.
   */
  @NonNull
  public static ItemScanIndustrialTListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds only when the binding made for this layout id is a subclass of this type, and
   * throws ClassCastException otherwise.
   */
  @Deprecated
  @NonNull
  public static ItemScanIndustrialTListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemScanIndustrialTListBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.item_scan_industrial_t_list, root, attachToRoot, component);
  }
}
