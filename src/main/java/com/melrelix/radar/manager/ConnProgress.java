/*
 * Base class for the per-state notification handlers: handleData takes the notified bytes and the
 * sender's address and passes them to the subclass's dataChange. post and postDelayed queue work
 * on ConnContext's shared main-looper Handler.
 */
package com.melrelix.radar.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class ConnProgress{

  protected abstract void dataChange(String mac, byte[] data);

  public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
    byte[] data = characteristic.getValue();
    dataChange(gatt.getDevice().getAddress(), data);
  }

  public void post(Runnable runnable){
    ConnContext.sHandler.post(runnable);
  }

  public void postDelayed(Runnable runnable, long delay){
    ConnContext.sHandler.postDelayed(runnable, delay);
  }

}
