/*
 * Holds the card and name views for a sensor-type item together with a bindable SensorTypeBean.
 * Subclasses implement setSensorType, and getSensorType returns whatever was last stored there, or
 * null before any set.
 */
package com.valnora.sensor.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.model2.SensorTypeBean;

public abstract class ItemSensorTypeBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView nameText;

  @Bindable
  protected SensorTypeBean mSensorType;

  /**
   * Stores both views as passed. The base constructor keeps the component, the root and the count
   * of observed fields.
   */
  protected ItemSensorTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.nameText = nameText;
  }

  public abstract void setSensorType(@Nullable SensorTypeBean sensorType);

  @Nullable
  public SensorTypeBean getSensorType() {
    return mSensorType;
  }
}
