/*
 * Declares the typed view handles and the bindable SensorModule slot for the
 * item_scan_industrial_ht_list row, plus static helpers that inflate it. A subclass finds the
 * views in the inflated tree, passes them up through the constructor and implements
 * setSensorModule. The inflate helpers hand the layout id to ViewDataBinding.inflateInternal and
 * cast whatever binding comes back to this type. Callers inflate first, then set a module so the
 * row can be filled in on the next binding pass.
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

public abstract class ItemScanIndustrialHtListBinding extends ViewDataBinding {
  @NonNull
  public final BatteryView batteryView;

  @NonNull
  public final ConstraintLayout clException;

  @NonNull
  public final AppCompatImageView ivMarked;

  @NonNull
  public final ImageView ivScanSignal;

  @NonNull
  public final ConstraintLayout llNormalUse;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView tvCircleException;

  @NonNull
  public final TextView tvCircleHumidity;

  @NonNull
  public final TextView tvCircleTemperature;

  @NonNull
  public final TextView tvScanDeviceComfortable;

  @NonNull
  public final TextView tvScanDeviceMac;

  @NonNull
  public final TextView tvScanDeviceName;

  /**
   * Row model that the subclass's setSensorModule writes and its binding pass reads. It stays null
   * until set, and a null model makes the MAC text empty.
   */
  @Bindable
  protected SensorModule mSensorModule;

  /**
   * Views arrive in a fixed order that every subclass call must follow, for example the battery
   * view first and the two divider views last. Only the fields declared above are kept. The base
   * constructor records the component, the root and the count of observed local fields.
   */
  protected ItemScanIndustrialHtListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BatteryView batteryView, ConstraintLayout clException, AppCompatImageView ivMarked,
      ImageView ivScanSignal, View lineCenter, View lineCenter1, View lineMac,
      ConstraintLayout llNormalUse, ConstraintLayout rootLayout, TextView tvCircleException,
      TextView tvCircleHumidity, TextView tvCircleTemperature, TextView tvHumiTitle,
      TextView tvHumiTitle1, TextView tvScanDeviceComfortable, TextView tvScanDeviceMac,
      TextView tvScanDeviceName, TextView tvTempTitle, TextView tvTempTitle1, View viewLine1,
      View viewLine2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryView = batteryView;
    this.clException = clException;
    this.ivMarked = ivMarked;
    this.ivScanSignal = ivScanSignal;
    this.llNormalUse = llNormalUse;
    this.rootLayout = rootLayout;
    this.tvCircleException = tvCircleException;
    this.tvCircleHumidity = tvCircleHumidity;
    this.tvCircleTemperature = tvCircleTemperature;
    this.tvScanDeviceComfortable = tvScanDeviceComfortable;
    this.tvScanDeviceMac = tvScanDeviceMac;
    this.tvScanDeviceName = tvScanDeviceName;
  }

  public abstract void setSensorModule(@Nullable SensorModule sensorModule);

  /**
   * Supplies the process-wide default binding component, so callers need not pass one. The root
   * and attachToRoot arguments behave as they do in LayoutInflater.inflate.
   */
  @NonNull
  public static ItemScanIndustrialHtListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast succeeds only if the binding built for this layout id extends this class. Otherwise
   * it throws ClassCastException.
   */
  @Deprecated
  @NonNull
  public static ItemScanIndustrialHtListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemScanIndustrialHtListBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.item_scan_industrial_ht_list, root, attachToRoot, component);
  }
}
